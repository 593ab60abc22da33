/*
 * Displays one user's profile: the name in the collapsing toolbar, the headshot as a backdrop, a
 * details fragment, and a button that opens a social media bottom sheet. The profile comes either
 * as JSON in the "user_profile" extra, which ContactListFragment sends, or, when that extra is
 * absent, from UserRepository on an io thread, with the result delivered on the main thread. Both
 * paths end in renderProfile. Only the fetch is held in a disposable, which onStop drops.
 */
package com.eltero.activities

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.eltero.camper.R
import com.eltero.data.UserRepository
import com.eltero.fragments.SocialMediaBottomSheet
import com.eltero.fragments.ViewProfileFragment
import com.eltero.model.UserProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.hide
import io.util.extensions.show
import io.util.extensions.showError
private val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
private val Activity.progress_bar: ProgressBar get() = findViewById(R.id.progress_bar)
private val Activity.toolbar_layout: CollapsingToolbarLayout get() = findViewById(R.id.toolbar_layout)
private val Activity.profile_backdrop_image: ImageView get() = findViewById(R.id.profile_backdrop_image)
private val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)

class UserProfileActivity : AppCompatActivity() {
    companion object {
        private val TAG = UserProfileActivity::class.java.name
    }

    // Set only on the fetch path. When the profile came from the intent it stays null or keeps an
    // already-finished fetch, and disposing it in onStop does nothing harmful.
    private var profileDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        // The title is blanked before the toolbar becomes the action bar, so nothing shows until
        // renderProfile puts the name on the collapsing layout.
        toolbar.setTitle("")
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // This runs on every start, so the profile is rendered again each time the activity becomes
    // visible. A fetch still running at stop is dropped.
    override fun onStart() {
        super.onStart()
        // The intent path parses the JSON with Gson and makes no network call, and unlike the
        // fetched profile it does not set isLoaded.
        if (intent.getStringExtra("user_profile") != null) {
            val profile = Gson().fromJson(intent.getStringExtra("user_profile"),
                    UserProfile::class.java)
            renderProfile(profile)
        } else {
            // The bar is hidden again on both outcomes: directly in onError, and through
            // renderProfile on success.
            progress_bar.show()
            profileDisposable = UserRepository.getInstance()
                    .getUserProfile(this, true)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                progress_bar.hide()
                                this.showError(R.string.generic_error)
                                Log.e(this.javaClass.name, "Error loading UserProfile: ${it.message}")
                            },
                            onSuccess = {
                                it.isLoaded = true
                                renderProfile(it)
                            }
                    )
        }
    }

    override fun onStop() {
        // Disposing before super means a result arriving after stop is not delivered to the
        // callbacks.
        profileDisposable?.dispose()
        super.onStop()
    }

    private fun renderProfile(profile: UserProfile) {
        progress_bar.hide()
        Log.d(this.javaClass.name, "Profile Loaded. ID: ${profile.userId}")
        toolbar_layout.title = "${profile.firstName} ${profile.lastName}"
        // headShot is appended to a fixed base address, so it is used as a path, not as a full
        // URL.
        val imgUrl = "https://www.events.example/" + profile.headShot
        // skipMemoryCache(false) keeps Glide's memory cache in use, and DiskCacheStrategy.SOURCE
        // stores the downloaded source data on disk.
        Glide.with(this).load(imgUrl)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(profile_backdrop_image)

        // replace rather than add, so repeated renders from onStart leave one fragment in the
        // container. A result that arrives after the state is saved still replaces it, and the
        // next onStart renders again.
        supportFragmentManager.beginTransaction().replace(
                R.id.container,
                ViewProfileFragment.newInstance(profile)
        ).commitAllowingStateLoss()

        //Update FAB listener
        val bottomSheet = SocialMediaBottomSheet.newInstance(profile)
        // Each render installs a new listener that replaces the old one, so the button always
        // opens the sheet built for the latest profile, and the same sheet instance is shown on
        // every tap.
        fab.setOnClickListener { _ ->
            bottomSheet.show(supportFragmentManager, SocialMediaBottomSheet.TAG)
        }
    }
}
