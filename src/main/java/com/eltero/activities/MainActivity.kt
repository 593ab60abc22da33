/*
 * Runs the app's main screen: a toolbar with a left navigation drawer whose list positions choose
 * the fragment shown in R.id.main_content. onCreate sends a user who is neither logged in nor
 * skipping login to the login screen. It then wires the drawer and header, shows the schedule on a
 * first start, stores the Firebase token and subscribes to a news topic. Favorites (position 3)
 * needs a login: it starts login for result with request code 2, and onActivityResult and onResume
 * together reopen favorites after a successful login. While logged in, each resume loads the user
 * profile into the drawer header, and onPause disposes that load.
 */
package com.eltero.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.eltero.AppResourceIds
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository
import com.eltero.data.UserRepository
import com.eltero.fragments.ContactListFragment
import com.eltero.fragments.FamilySessionsFragment
import com.eltero.fragments.FavoritesFragment
import com.eltero.fragments.MapFragment
import com.eltero.fragments.OpenSpacesFragment
import com.eltero.fragments.ScheduleFragment
import com.eltero.fragments.SpeakerListFragment
import com.eltero.fragments.SponsorsFragment
import com.eltero.model.UserProfile
import com.eltero.navigation.NavDrawerAdapter
import com.eltero.util.CircleTransform
import com.eltero.util.PreferenceStore
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.show
import io.util.extensions.toast

class MainActivity : AppCompatActivity() {
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var titleText: CharSequence? = null
    private var drawerAdapter: NavDrawerAdapter? = null
    /**
     * Set by onActivityResult when login returns RESULT_OK and consumed by onResume. This works
     * because Android delivers the result before the activity resumes.
     */
    private var pendingProfileReload = false
    /**
     * Last drawer position passed to selectDrawerItem, or -1 for none. It is saved and restored
     * under the "CurrentDisplay" key and reset to -1 when a login is cancelled.
     */
    private var currentDisplay = -1
    private var profileDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Only a bundle that actually holds the key overrides the -1 default.
        if (savedInstanceState != null && savedInstanceState.containsKey("CurrentDisplay")) {
            currentDisplay = savedInstanceState.getInt("CurrentDisplay")
        }
        val userRepo = UserRepository.getInstance()
        // The login screen is started on top, but setup below still runs, so the drawer and
        // content exist when the user comes back.
        if (!userRepo.isLoggedIn() && !userRepo.isSkipLogin()) {
            val loginIntent = Intent(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }

        //find action bar
        val toolbar = findViewById(AppResourceIds.ViewIds.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_back)
        supportActionBar?.title = "That Conference"

        val drawerLayout = findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout
        // Both drawer callbacks reapply titleText, which the overridden setTitle keeps. They then
        // call invalidateOptionsMenu so the menu is rebuilt for the new drawer state.
        drawerToggle = object : ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_closed) {

            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)

                supportActionBar?.title = titleText

                invalidateOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)

                supportActionBar?.title = titleText

                invalidateOptionsMenu()
            }
        }
        // The toggle must be registered as a listener to track the drawer state;
        // onOptionsItemSelected relies on it to open and close the drawer from the home button.
        drawerLayout.addDrawerListener(drawerToggle!!)

        drawerAdapter = NavDrawerAdapter(this)
        val leftDrawerList = findViewById(AppResourceIds.ViewIds.left_drawer_list) as ListView
        leftDrawerList.adapter = drawerAdapter

        (findViewById(AppResourceIds.ViewIds.left_drawer_list) as ListView)
                .onItemClickListener = DrawerItemClickListener()


        // Until a profile loads, tapping the header image or name opens the login screen.
        // showProfileHeader replaces these listeners.
        val views = arrayOf<View>((findViewById(AppResourceIds.ViewIds.header_profile_image) as ImageView),
                (findViewById(AppResourceIds.ViewIds.header_name_text) as TextView))

        for (view in views) {
            view.setOnClickListener {
                val loginIntent = Intent(this, LoginActivity::class.java)
                startActivity(loginIntent)
                (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
            }
        }



        // Until showProfileHeader runs, the header shows the placeholder passed through
        // CircleTransform.
        Glide.with(this).load(R.drawable.profile_placeholder)
                .bitmapTransform(CircleTransform(this))
                .into(findViewById(AppResourceIds.ViewIds.header_profile_image) as ImageView)

        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // The first fragment is not added to the back stack, so Back from it leaves the activity
        // instead of showing an empty container. A recreated activity keeps the screen that the
        // fragment manager restored.
        if (savedInstanceState == null) {
            replaceFragment(ScheduleFragment(), false)
        }

        // request an FCM token
        val fbInstanceId = FirebaseInstanceId.getInstance()
        // The token can be null before Firebase has generated one. Only a non-blank token is
        // stored, so a missing token leaves any earlier "firebase_token" value in place.
        val token = fbInstanceId.token
        //push token to preference store
        if (!token.isNullOrBlank()) {
            PreferenceStore.putString("firebase_token", token)
        }

        // Subscribing runs on every onCreate, whether or not the user is logged in.
        FirebaseMessaging.getInstance().subscribeToTopic("that-news")
    }

    override fun onResume() {
        super.onResume()

        // Set by a successful login result in onActivityResult; the favorites (drawer position 3)
        // that asked for the login are then opened.
        if (pendingProfileReload) {
            // The flag is cleared before navigating, so later resumes don't reopen favorites
            // again.
            pendingProfileReload = false
            selectDrawerItem(3)
        }

        val userRepo = UserRepository.getInstance()
        // The profile is fetched on every resume while logged in and dropped on pause. It loads on
        // the io scheduler and updates the views on the main thread. Errors are only logged, and
        // the header keeps what it already shows.
        if (userRepo.isLoggedIn()) {
            profileDisposable = userRepo.getUserProfile(this@MainActivity, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy({ error ->
                        Log.e(javaClass.name, "Error loading user profile.", error)
                    }, { userProfile ->
                        Log.d(javaClass.name, "UserProfile loaded: " + userProfile)
                        // The result is observed on the main thread, so the header views can be
                        // changed here.
                        showProfileHeader(userProfile)
                    })
        }
    }

    override fun onPause() {
        // Disposing stops a load still in flight from touching the views after pause; the next
        // onResume starts a fresh one. The safe call covers resumes where no load was started.
        profileDisposable?.dispose()
        super.onPause()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The position is written before super so it is in the bundle the system keeps.
        savedInstanceState.putInt("CurrentDisplay", currentDisplay)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Activate the navigation drawer toggle
        if (drawerToggle!!.onOptionsItemSelected(item)) {
            if (UserRepository.getInstance().isLoggedIn()) {
                drawerAdapter!!.showSignOut()
            } else {
                drawerAdapter!!.showSignIn()
            }

            drawerAdapter!!.notifyDataSetChanged()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 matches the startActivityForResult call in selectDrawerItem's favorites
        // case.
        if (requestCode == 2) {
            (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
            // On success the drawer stays closed and onResume opens favorites. On cancel or
            // failure the pending reload and the stored position are cleared.
            if (resultCode == RESULT_OK) {
                pendingProfileReload = true
            } else {
                pendingProfileReload = false
                currentDisplay = -1
            }
        }
    }

    /**
     * Replaces whatever fragment is in main_content, with a fade in and out. When addToBackStack
     * is true, the transaction is recorded under an empty name, so Back restores the fragment that
     * was there before.
     */
    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transaction.replace(R.id.main_content, fragment)
        if (addToBackStack) {
            transaction.addToBackStack("")
        }
        transaction.commit()
    }

    /**
     * Maps a drawer position to a content fragment. For example, position 4 replaces the content
     * with SpeakerListFragment on the back stack, checks list item 4 and sets the title from
     * adapter item 4. Positions 3 (when logged out) and 7 return early, leaving the content, check
     * mark and title unchanged. Positions outside 0 to 7 fall back to the schedule.
     */
    private fun selectDrawerItem(position: Int) {
        // update the main content by replacing fragments
        currentDisplay = position
        // currentDisplay is recorded above before any early return, so a login redirect or a
        // sign-out still stores its position.
        var fragment: Fragment
        when (position) {
            0 -> {
                fragment = ScheduleFragment()
            }
            1 -> {
                fragment = FamilySessionsFragment()
            }
            2 -> {
                fragment = OpenSpacesFragment()
            }
            3 -> {
                if (UserRepository.getInstance().isLoggedIn()) {
                    fragment = FavoritesFragment()
                } else {
                    (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
                    val loginIntent = Intent(this, LoginActivity::class.java)
                    startActivityForResult(loginIntent, 2)
                    return
                }
            }
            4 -> {
                fragment = SpeakerListFragment()
            }
            5 -> {
                fragment = MapFragment()
            }
            6 -> {
                fragment = SponsorsFragment()
            }
            7 -> {
                // signOut handles both the logged-in and the logged-out case and manages its own
                // content change.
                signOut()
                return
            }
            else -> {
                fragment = ScheduleFragment()
            }
        }

        replaceFragment(fragment, true)

        // update selected item and title, then close the drawer
        (findViewById(AppResourceIds.ViewIds.left_drawer_list) as ListView)
                .setItemChecked(position, true)
        // Assigning title calls the overridden setTitle, which stores titleText and updates the
        // action bar. The drawer callbacks later reapply this value.
        title = drawerAdapter!!.getItem(position).toString()
        (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
    }

    /**
     * Fills the drawer header from a loaded profile. The avatar URL loads with the circle-cropped
     * placeholder as its thumbnail, and the full name is shown. Header taps are switched from
     * login to the profile screen, and the share-contact views, which open the contact list, get
     * their listeners.
     */
    private fun showProfileHeader(userProfile: UserProfile) {
        Log.d(javaClass.name, "showProfileHeader()")
        val drawable = Glide.with(this).load(R.drawable.profile_placeholder)
        val loadRequest = drawable.bitmapTransform(CircleTransform(this))

        Glide.with(this).load(userProfile.avatarUrl)
                .thumbnail(loadRequest)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .bitmapTransform(CircleTransform(this))
                .into(findViewById(AppResourceIds.ViewIds.header_profile_image) as ImageView)

        (findViewById(AppResourceIds.ViewIds.header_name_text) as TextView).text = userProfile.fullName

        val views = arrayOf<View>((findViewById(AppResourceIds.ViewIds.header_profile_image) as ImageView),
                (findViewById(AppResourceIds.ViewIds.header_name_text) as TextView))

        val shareViews = arrayOf<View>(findViewById(AppResourceIds.ViewIds.share_contact_button) as ImageView,
                findViewById(AppResourceIds.ViewIds.share_contact_text) as TextView)


        for (view in views) {
            view.setOnClickListener {
                val profileIntent = Intent(this, UserProfileActivity::class.java)
                startActivity(profileIntent)
                (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
            }
        }

        for (view in shareViews) {
            // The share-contact views are only prepared here, so they get listeners only after a
            // profile has loaded.
            view.show()
            view.setOnClickListener {
                (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
                // The contact list goes on the back stack, so Back returns to the previous
                // content.
                replaceFragment(ContactListFragment(), true)
            }

        }
    }

    /**
     * When logged in, this logs out and sets skip-login so onCreate won't force the login screen
     * again. It also resets the schedule cache and shows a new ScheduleFragment. When logged out,
     * it opens the login screen instead.
     */
    private fun signOut() {
        val userRepo = UserRepository.getInstance();
        (findViewById(AppResourceIds.ViewIds.drawer_layout) as DrawerLayout).closeDrawer(Gravity.START)
        if (userRepo.isLoggedIn()) {
            userRepo.logout(this)
            toast(R.string.signed_out)
            userRepo.setSkipLogin()
            ScheduleRepository.getInstance().resetScheduleCache(this)
            // This replace is committed without a back-stack entry, unlike the drawer selections.
            supportFragmentManager.beginTransaction().replace(R.id.main_content, ScheduleFragment()).commit()

        } else {
            val loginIntent = Intent(this, LoginActivity::class.java)
            startActivity(loginIntent)
        }

    }

    /**
     * Keeps the title in titleText so the drawer callbacks can restore it. supportActionBar!!
     * needs setSupportActionBar to have run first.
     */
    override fun setTitle(title: CharSequence) {
        titleText = title
        supportActionBar!!.title = titleText
    }

    /**
     * The clicked list position is passed unchanged, so the adapter's item order must match the
     * cases in selectDrawerItem.
     */
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            selectDrawerItem(position)
        }
    }

    companion object {
        private val TAG_NAME = "com.eltero.activities.MainActivity"
    }
}
