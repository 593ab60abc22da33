/*
 * Shows a contact's profile as a list of tappable rows and lets the user act on them. The profile
 * arrives as JSON in the fragment arguments and is decoded once, on first use. That object then
 * drives both the options menu and the rows built in updateItems. Row taps come back through
 * onProfileClick, which picks a dial, email, browse or comment handler by row type. Deleting a
 * contact and saving a comment both go through ContactRepository on an IO thread, with results
 * observed on the main thread. A finished delete closes the host activity, and a saved comment is
 * written into both the profile and the adapter's comment rows.
 */
package com.eltero.fragments

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.gson.Gson
import com.eltero.AppResourceIds.ViewIds
import com.eltero.activities.EditProfileActivity
import com.eltero.camper.R
import com.eltero.data.ContactRepository
import com.eltero.items.ProfileItem
import com.eltero.model.UserProfile
import com.eltero.navigation.ProfileItemListAdapter
import com.eltero.navigation.ProfileItemListAdapter.ContactType
import com.eltero.navigation.ProfileItemListAdapter.ContactType.*
import com.eltero.navigation.ProfileItemListAdapter.ProfileClickListener
import io.util.extensions.inflate
import io.util.extensions.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ViewProfileFragment :
    Fragment(), ProfileClickListener {

    companion object {
        // Private Members
        private val TAG: String = ViewProfileFragment::class.java.name

        /**
         * The profile travels as JSON in the arguments, so the framework can recreate the fragment.
         */
        @JvmStatic
        fun newInstance(userProfile: UserProfile) = ViewProfileFragment().apply {
            // The key "user_profile" must match the one read by userProfile below; toJson here and
            // fromJson there round-trip the profile through the arguments bundle.
            arguments = Bundle().apply { putString("user_profile", Gson().toJson(userProfile)) }
        }
    }

    /**
     * Decoded on first access and cached, so later changes such as the memo update in
     * showCommentDialog mutate this same object. It throws if the fragment has no arguments, so
     * instances should come from newInstance.
     */
    val userProfile: UserProfile by lazy { Gson().fromJson(arguments!!.getString("user_profile"), UserProfile::class.java) }

    private lateinit var adapter: ProfileItemListAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Kept so a repeated tap on delete can tell whether a confirmation is already on screen.
     */
    private var dialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = container?.inflate(R.layout.fragment_view_profile)
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true)
        setupRecyclerView(view!!)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.menu_user_profile, menu)
        // The menu resource holds both the edit and delete entries, and only one of them stays
        // visible. A loaded profile keeps edit and loses delete; any other profile keeps delete
        // and loses edit.
        if (userProfile.isLoaded) {
            menu?.removeItem(R.id.menu_delete_contact)
        } else {
            menu?.removeItem(R.id.menu_edit_profile)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val itemId = item?.itemId
        if (itemId == R.id.menu_edit_profile) {
            openEditProfile()
        } else if (itemId == R.id.menu_delete_contact) {
            // Make sure that we don't already have a dialog open
            // from the user hitting delete multiple times.
            if (dialog?.isShowing == true) {
                // Returning early leaves the open dialog in place instead of stacking a second
                // one.
                return super.onOptionsItemSelected(item)
            }
            // OK deletes by sharedContactId. On completion the host activity is finished; on error
            // the failure is logged and a toast asks the user to try again.
            dialog = AlertDialog.Builder(activity)
                .setTitle("Delete Contact")
                .setMessage("Are you sure that you want to remove ${userProfile.fullName} from your contact list?")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    ContactRepository
                        .getInstance()
                        .deleteContact(userProfile.sharedContactId, activity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                            onError = {
                                Log.e(javaClass.name, "Error deleting contact. ID: ${userProfile.sharedContactId}", it)
                                activity?.toast("Error deleting contact. Please try again.")
                            },
                            onComplete = {
                                activity.finish()
                            }
                        )
                }.setNegativeButton(android.R.string.cancel, CancelClickListener).show()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView(view: View) {
        adapter = ProfileItemListAdapter(
            clickListener = this
        )
        recyclerView = view.findViewById(ViewIds.view_profile_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Nested scrolling is off, so the list does not share scroll events with a scrolling
        // parent.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        updateItems()
    }

    private fun updateItems() {
        // With city "Austin" and state "TX" this gives "Austin, TX", and a blank city with state
        // "TX" gives "TX". A blank state yields the city as is; if that is also null or blank,
        // createItem drops the row.
        val location = when {
            !userProfile.city.isNullOrBlank() && !userProfile.state.isNullOrBlank() -> "${userProfile.city}, ${userProfile.state}"
            !userProfile.state.isNullOrBlank() -> userProfile.state
            else -> userProfile.city
        }

        // Each createItem call returns null for a blank value, so this list may hold nulls until
        // filterNotNull below. The order here is the display order.
        val fields = mutableListOf(
            createItem(userProfile.publicPhone, "Mobile", R.drawable.icon_phone_black, PHONE),
            createItem(userProfile.publicEmail, "Email", R.drawable.icon_email_black, EMAIL),
            createItem(userProfile.website, "Website", R.drawable.icon_desktop_black, WEBSITE),
            createItem(userProfile.company, "Company", type = COMPANY),
            createItem(userProfile.title, "Title", type = TITLE),
            createItem(location, "Location", type = LOCATION)
        )

        // The check uses biography, but the row shows plainBiography.
        if (!userProfile.biography.isNullOrBlank()) {
            fields.add(
                ProfileItem(
                    description = userProfile.plainBiography,
                    type = BIO
                )
            )
        }

        // The comment row appears only for profiles that are not loaded, the same case in which
        // the menu offers delete. A null memo shows the "Add Comment" prompt instead.
        if (!userProfile.isLoaded) {
            fields.add(
                ProfileItem(
                    label = "Comment",
                    value = userProfile.memo ?: "Add Comment",
                    type = COMMENT
                )
            )
        }
        adapter.setItems(fields.filterNotNull())
        // A full refresh is used because the whole item list is replaced.
        adapter.notifyDataSetChanged()
    }

    /**
     * Returns null for null, empty or whitespace-only values and logs the row type. iconId
     * defaults to 0 for rows drawn without an icon.
     */
    private fun createItem(value: String?, label: String, iconId: Int = 0, type: ContactType): ProfileItem? = if (value.isNullOrBlank()) {
        Log.d(javaClass.name, "Field is not set for type $type, returning null.")
        null
    } else {
        ProfileItem(label = label, iconId = iconId, value = value, type = type)
    }

    ///
    /// Launches the edit profile activity, passing the user profile along with the start intent
    ///
    private fun openEditProfile() {
        // Passes the profile as JSON under the same key this fragment reads from its arguments.
        val intent = Intent(activity, EditProfileActivity::class.java)
        val bundle = Bundle()
        bundle.putString("user_profile", Gson().toJson(userProfile))
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun sendEmail(emailTo: String?) {
        // A null or empty address shows a toast and returns before any intent is built.
        if (emailTo.isNullOrEmpty()) {
            toast("No email address available for this user.")
            return
        }

        var emailSubject = "Sample Summit"
        val intent = Intent(Intent.ACTION_SEND)
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        // EXTRA_EMAIL takes an array of addresses; the chooser lets the user pick which app sends
        // the mail.
        startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    private fun dialPhone(phoneNumber: String?) {
        if (phoneNumber.isNullOrEmpty()) {
            activity?.toast("No phone number available for this user.")
            return
        }

        // The number goes into a tel: URI as given. ACTION_DIAL opens the dialer with the number
        // filled in rather than placing the call.
        with(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
    }

    private fun openWebsite(website: String?) {
        // A blank website returns silently, with no toast, unlike the email and phone handlers.
        if (website.isNullOrBlank()) {
            return
        }

        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = Uri.parse(userProfile.website)
        startActivity(browserIntent)
    }

    private fun showCommentDialog(comment: String?) {
        // The field starts with the current memo, so the user edits it rather than retyping it.
        val editText = EditText(activity).apply {
            setText(comment)
        }
        AlertDialog.Builder(activity)
            .setTitle("Edit Comment")
            .setView(editText)
            .setPositiveButton("Add") { _, _ ->
                val newMemo = editText.text.toString()
                // On success the new memo is stored in userProfile and copied into every COMMENT
                // row, then the list redraws. On error a toast is shown and no local state
                // changes.
                ContactRepository
                    .getInstance()
                    .putContact(userProfile.sharedContactId, newMemo, activity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            Log.e(javaClass.name, "Error while saving comment, ${it.message}", it)
                            activity?.toast("Error saving comment.")
                        }
                        , onComplete = {
                            activity?.toast("Successfully saved comment.")
                            userProfile.memo = newMemo

                            for (item in adapter.items) {
                                if (item.type == COMMENT) {
                                    item.value = newMemo
                                }
                            }
                            adapter.notifyDataSetChanged()
                        }
                    )
            }
            .setNegativeButton("Cancel", null)
            .create()
            .show()
    }

    // ProfileClickListener impl
    override fun onProfileClick(item: ProfileItem) = when (item.type) {
        // Each handler reads from userProfile rather than from the tapped item's value. Company,
        // title, location and bio rows fall through to the else branch and do nothing.
        PHONE -> dialPhone(userProfile.publicPhone)
        EMAIL -> sendEmail(userProfile.publicEmail)
        WEBSITE -> openWebsite(userProfile.website)
        COMMENT -> showCommentDialog(userProfile.memo)
        else -> {
            // ignored
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A shared, stateless listener for the delete dialog's cancel button. The dialog dismisses
     * itself when a button is pressed, so the body can stay empty.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // no-op
        }
    }
}
