/*
 * Shows an editable form for a user profile that arrives as JSON in the launching intent, and
 * sends the edited profile to UserRepository. onCreate parses the profile, fills the text fields
 * and the state spinner, then wires the save button. On click, collectProfile copies the form back
 * into the same profile object and isProfileValid checks it and marks bad fields; only a profile
 * that passes every check is posted. The save subscription is kept in a field so onDestroy can
 * dispose it. populateFields, collectProfile and isProfileValid share the view ids, so a new field
 * must be handled in each of them.
 */
package com.eltero.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.Gson
import com.eltero.camper.R
import com.eltero.data.UserRepository
import com.eltero.model.UserProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.toast

class EditProfileActivity : AppCompatActivity() {

    /**
     * Parsed in onCreate before any view is filled; collectProfile edits this same instance, so
     * typed values stay in it even when validation fails.
     */
    private lateinit var profile: UserProfile
    /**
     * Handle of the most recent save request, kept so onDestroy can cancel it.
     */
    private var saveDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        // The exception is thrown only when the intent has no extras at all; a bundle without the
        // key yields the default given here instead.
        val profileJson = intent.extras?.getString("user_profile", "") ?:
                throw IllegalStateException("Expected UserProfile in intent bundle but received none.")

        // Must run before populateFields and populateStateSpinner, which read the lateinit field
        // through their parameter.
        profile = Gson().fromJson(profileJson, UserProfile::class.java)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The up arrow shown here is handled in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Edit Profile"

        populateFields(profile)
        populateStateSpinner(profile)

        //save the profile
        findViewById<Button>(R.id.save_profile_button)
                .setOnClickListener {
                    //collect the profile
                    profile = collectProfile(profile)
                    // Validation sees the profile already overwritten by the form. The request
                    // runs on the io scheduler and its callbacks come back on the main thread,
                    // because the toast and the back navigation touch the UI. An error is only
                    // logged and the screen stays open.
                    if (isProfileValid(profile)) {
                        //send the data off to the server
                        saveDisposable = UserRepository
                                .getInstance()
                                .updateUserProfile(profile, this)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeBy(
                                        onError = {
                                            Log.e(this@EditProfileActivity.javaClass.name, "Error when saving user profile.")
                                        },
                                        onComplete = {
                                            this@EditProfileActivity.toast("User profile successfully updated.")
                                            super.onBackPressed()
                                        }
                                )
                    } else {
                        // Nothing is sent; the user sees the error markers that isProfileValid set
                        // on the failing fields.
                        Log.d(this.javaClass.name, "Invalid UserProfile field(s), not posting request.")
                    }
                }
    }

    override fun onDestroy() {
        // Disposing stops the completion callback from toasting or navigating after the activity
        // is gone.
        saveDisposable?.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts like the back button; the item is still passed on to
            // super.
            android.R.id.home -> super.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    //setup the state spinner
    private fun populateStateSpinner(profile: UserProfile) {
        // The spinner's entries come straight from the states array resource.
        val stateDataSource = resources.getStringArray(R.array.states)
        //find the position of the user's state - for preselecting the spinner
        var position = 0
        // Every entry is checked and the last match wins; with no match, position stays 0 and the
        // first entry is preselected. For example, a state equal to the entry at index 5 gives
        // position 5.
        stateDataSource.forEachIndexed { index, state ->
            if (profile.state == state) {
                position = index
            }
        }
        val adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, stateDataSource)
        findViewById<Spinner>(R.id.select_state_spinner)
                .apply {
                    // The adapter is set before the selection below, so the position refers to the
                    // loaded entries.
                    this.adapter = adapter
                }
        findViewById<Spinner>(R.id.select_state_spinner)
                .apply {
                    this.setSelection(position)
                }

    }

    /**
     * Each field gets the matching profile property; EDITABLE is what collectProfile later reads
     * back through editableText for some fields.
     */
    private fun populateFields(profile: UserProfile) {
        findViewById<EditText>(R.id.first_name_edittext)
                .setText(profile.firstName, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.last_name_edittext)
                .setText(profile.lastName, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.email_address_edittext)
                .setText(profile.publicEmail, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.phone_edittext)
                .setText(profile.publicPhone, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.city_edittext)
                .setText(profile.city, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.company_edittext)
                .setText(profile.company, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.title_edittext)
                .setText(profile.title, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.website_edittext)
                .setText(profile.website, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.twitter_edittext)
                .setText(profile.twitter, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.facebook_edittext)
                .setText(profile.facebook, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.github_edittext)
                .setText(profile.gitHub, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.pinterest_edittext)
                .setText(profile.pinterest, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.instagram_edittext)
                .setText(profile.instagram, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.linkedin_edittext)
                .setText(profile.linkedIn, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.biography_edittext)
                .setText(profile.biography, TextView.BufferType.EDITABLE)
        findViewById<EditText>(R.id.slack_edittext)
                .setText(profile.publicSlackHandle, TextView.BufferType.EDITABLE)
    }

    /**
     * Every rule runs without stopping at the first failure, so all bad fields are marked at once.
     * The three required fields are read with !!, which relies on collectProfile having set them
     * from the form first.
     */
    private fun isProfileValid(profile: UserProfile): Boolean {
        //Required: firstName, lastName, publicEmail
        var isValid = true

        //names must start with a letter
        if (!"^[a-zA-Z].*\$".toRegex().containsMatchIn(profile.firstName!!)) {
            // The name needs a letter as its first character and anything after; an empty name or
            // "9lives" fails.
            isValid = false
            findViewById<EditText>(R.id.first_name_edittext).apply {
                error = "Invalid First Name"
            }
        }

        // Same rule as the first name.
        if (!"^[a-zA-Z].*\$".toRegex().containsMatchIn(profile.lastName!!)) {
            isValid = false
            findViewById<EditText>(R.id.last_name_edittext).apply {
                error = "Invalid Last Name"
            }
        }

        if (!".+@.+\\..+".toRegex().containsMatchIn(profile.publicEmail!!)) {
            isValid = false
            findViewById<EditText>(R.id.email_address_edittext).apply {
                error = "Invalid Email Address"
            }
        }

        // Optional fields are checked only when not blank. The handle is one or more letters,
        // digits or underscores with an optional leading "@", so "@john_doe" passes and "john.doe"
        // fails.
        if (!profile.twitter.isNullOrBlank() && !"^\\s*@?([A-Za-z0-9_])+\\s*\$".toRegex().containsMatchIn(profile.twitter!!)) {
            isValid = false
            findViewById<EditText>(R.id.twitter_edittext).apply {
                error = "Invalid Twitter Handle"
            }
        }

        if (!profile.linkedIn.isNullOrBlank() && !"^http[s]?://[\\w.]*linkedin\\.com/.*".toRegex().containsMatchIn(profile.linkedIn!!)) {
            isValid = false
            findViewById<EditText>(R.id.linkedin_edittext).apply {
                error = "Invalid LinkedIn Profile URL"
            }
        }

        if (!profile.facebook.isNullOrBlank() && !"^http[s]?://[\\w.]*facebook\\.com/.*".toRegex().containsMatchIn(profile.facebook!!)) {
            isValid = false
            findViewById<EditText>(R.id.facebook_edittext).apply {
                error = "Invalid Facebook Profile URL"
            }
        }

        if (!profile.gitHub.isNullOrBlank() && !"^http[s]?://[\\w.]*github\\.com/.*".toRegex().containsMatchIn(profile.gitHub!!)) {
            isValid = false
            findViewById<EditText>(R.id.github_edittext).apply {
                error = "Invalid GitHub Profile URL"
            }
        }

        if (!profile.pinterest.isNullOrBlank() && !"^http[s]?://[\\w.]*pinterest\\.com/.*".toRegex().containsMatchIn(profile.pinterest!!)) {
            isValid = false
            findViewById<EditText>(R.id.pinterest_edittext).apply {
                error = "Invalid Pinterest Profile URL"
            }
        }

        if (!profile.instagram.isNullOrBlank() && !"^http[s]?://[\\w.]*instagram\\.com/.*".toRegex().containsMatchIn(profile.instagram!!)) {
            isValid = false
            findViewById<EditText>(R.id.instagram_edittext).apply {
                error = "Invalid Instagram Profile URL"
            }
        }

        // Lowercase only: a letter or digit first, then letters, digits, ".", "_" or "-"; "Bob"
        // fails on its uppercase "B".
        if (!profile.publicSlackHandle.isNullOrBlank() && !"^[a-z0-9][a-z0-9._-]*\$".toRegex().containsMatchIn(profile.publicSlackHandle!!)) {
            isValid = false
            findViewById<EditText>(R.id.slack_edittext).apply {
                error = "Invalid Slack Profile"
            }
        }

        // False if any single check above failed.
        return isValid

    }

    /**
     * Writes the form into the given object and returns that same instance; properties without a
     * form field keep their old values. Cleared fields become empty strings, not null, which the
     * isNullOrBlank checks treat as absent.
     */
    private fun collectProfile(profile: UserProfile): UserProfile {
        //keep the old profile and add in new data (if applicable)
        profile.apply {
            firstName = findViewById<EditText>(R.id.first_name_edittext).editableText.toString().trim()
            lastName = findViewById<EditText>(R.id.last_name_edittext).editableText.toString().trim()
            biography = findViewById<EditText>(R.id.biography_edittext).editableText.toString().trim()
            publicEmail = findViewById<EditText>(R.id.email_address_edittext).editableText.toString().trim()
            publicPhone = findViewById<EditText>(R.id.phone_edittext).text.toString().trim()
            city = findViewById<EditText>(R.id.city_edittext).text.toString().trim()
            company = findViewById<EditText>(R.id.company_edittext).text.toString().trim()
            title = findViewById<EditText>(R.id.title_edittext).text.toString().trim()
            website = findViewById<EditText>(R.id.website_edittext).text.toString().trim()
            twitter = findViewById<EditText>(R.id.twitter_edittext).text.toString().trim()
            facebook = findViewById<EditText>(R.id.facebook_edittext).text.toString().trim()
            gitHub = findViewById<EditText>(R.id.github_edittext).text.toString().trim()
            pinterest = findViewById<EditText>(R.id.pinterest_edittext).text.toString().trim()
            instagram = findViewById<EditText>(R.id.instagram_edittext).text.toString().trim()
            linkedIn = findViewById<EditText>(R.id.linkedin_edittext).text.toString().trim()
            biography = findViewById<EditText>(R.id.biography_edittext).text.toString().trim()
            publicSlackHandle = findViewById<EditText>(R.id.slack_edittext).text.toString().trim()


            // Position 0 never changes the stored state, so picking the first entry keeps whatever
            // state the profile already had.
            if (findViewById<Spinner>(R.id.select_state_spinner).selectedItemPosition > 0) {
                //the state is only taken when an item after the first one is selected
                this.state = findViewById<Spinner>(R.id.select_state_spinner).selectedItem.toString()
            }
        }

        // The same object that was passed in, now updated.
        return profile
    }
}
