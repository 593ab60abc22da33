/*
 * Lists nearby users found through beacons and lets the current user send them contact-sharing
 * requests in the Firebase Realtime Database. The host passes beacon scans to onBeaconsDiscovered
 * and the known contacts to setContacts. Beacon majors not seen before are collected, resolved to
 * profiles through ContactRepository and shown in a UserListAdapter. Tapping the floating action
 * button takes the adapter's selected ids and writes one request per id, stamped with the current
 * user's auxiliary id and the time.
 */
package com.eltero.fragments

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.eltero.AppResourceIds
import com.eltero.activities.ShareContactActivity
import com.eltero.camper.R
import com.eltero.data.ContactRepository
import com.eltero.items.ContactItem
import com.eltero.model.UserProfile
import com.eltero.navigation.UserListAdapter
import com.eltero.util.PreferenceStore
import io.util.extensions.hide
import io.util.extensions.inflate
import io.util.extensions.show
import io.util.extensions.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.altbeacon.beacon.Beacon
import java.util.Calendar

class NearbyContactsFragment: Fragment(), UserListAdapter.Listener  {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: UserListAdapter
    /**
     * Every beacon major seen so far that is not a known contact; nothing in this class removes
     * entries, so each load covers all of them.
     */
    private val discoveredBeaconIds = HashSet<Int>()
    /**
     * Known contact ids to skip; this is empty until setContacts is called, so before then every
     * discovered major counts as new.
     */
    private var contacts: Set<Int> = HashSet<Int>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = container!!.inflate(R.layout.fragment_user_list)

        // The current user's profile is parsed once from stored JSON and captured by the button's
        // click handler.
        val currentUser = Gson().fromJson(PreferenceStore.get("user_profile", ""), UserProfile::class.java)

        view.findViewById<ProgressBar>(AppResourceIds.ViewIds.progress_bar).hide()
        view.findViewById<FloatingActionButton>(AppResourceIds.ViewIds.fab).show()


        // The lambda reads adapter only when the button is clicked, after setupRecyclerView below
        // has initialised it.
        view.findViewById<FloatingActionButton>(AppResourceIds.ViewIds.fab).setOnClickListener {
            sendContactRequests(currentUser, adapter.getSelectedIds())
        }
        setupRecyclerView(view)

        return view
    }

    private fun setupRecyclerView(view: View) {
        adapter = UserListAdapter(this, true)
        recyclerView = view.findViewById<RecyclerView>(AppResourceIds.ViewIds.speaker_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun loadUserInfos(ids: Set<Int>) {
        Log.d(javaClass.name, "loadUserInfos: $ids")
        ContactRepository.getInstance().fetchUserInfosAuxiliary(ids, activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it ->
                    Log.d(javaClass.name, "User infos successfully loaded. $it")
                    val users = ArrayList<ContactItem>()

                    for (userProfile in it) {
                        val user = ContactItem()
                        user.setAuxiliaryId(userProfile.auxiliaryId)
                        user.setFullName(userProfile.fullName)
                        user.setAvatarUrl(userProfile.avatarUrl)

                        // A null company becomes an empty string for the list item.
                        if (userProfile.company != null) {
                            user.setCompany(userProfile.company)
                        } else {
                            user.setCompany("")
                        }

                        users.add(user)
                    }

                    adapter.updateUsers(users)
                    adapter.notifyDataSetChanged()

                    val activity = activity
                    // The scanning indicator is hidden only once at least one user is shown and
                    // the fragment is still attached; the cast requires the host to be
                    // ShareContactActivity.
                    if (!users.isEmpty() && activity != null) {
                        (activity as ShareContactActivity).hideScanningIndicator()
                    }
                },
                { error -> Log.e(javaClass.name, "Error loading user infos.", error) }
            )
    }

    override fun onUserSelected(uid: String?, id: Int?) {

    }

    private fun sendContactRequests(userProfile: UserProfile?, requestedUserIds: Set<Int>) {

        Log.d(javaClass.name, "sendContactRequests() Checked Users: " + adapter.getSelectedIds())

        //Send contact request
        if (requestedUserIds.isEmpty()) {
            val activity = activity
            if (activity != null) {
                activity.toast("Select one or more users to share info with.")
            }


        } else {

            for (id in requestedUserIds) {

                //Build a map of the current user id
                val currentUserId = HashMap<String, Any>()
                // The key is the sender's auxiliary id and the value is the current time in epoch
                // milliseconds. updateChildren merges this into each recipient's requests node, so
                // a repeated request from the same sender overwrites its earlier timestamp.
                currentUserId[userProfile!!.auxiliaryId.toString()] = Calendar.getInstance().time.time

                //let's send the contact request
                FirebaseDatabase.getInstance()
                        .getReference("contact-sharing/$id/requests")
                        .updateChildren(currentUserId)
            }

            val activity = activity
            if (activity != null) {
                activity.toast("Contact requests sent.")
            }
            // Clears the set returned by getSelectedIds and redraws, so the list shows no
            // selection after sending.
            adapter.getSelectedIds().clear()
            adapter.notifyDataSetChanged()
        }
    }

    fun setContacts(contacts: Set<Int>) {
        this.contacts = contacts
    }

    fun onBeaconsDiscovered(beacons: Collection<Beacon>) {
        val discoveredIDs = ArrayList<Int>()
        val newDiscoveredIDs = ArrayList<Int>()
        // Only the second identifier (major) of each beacon is used as the user id.
        for (iBeacon in beacons) {
            Log.d(javaClass.name, "Beacons discovered. Major: " + iBeacon.id2.toInt())
            discoveredIDs.add(iBeacon.id2.toInt())
        }

        // Example: with contacts {5} and majors 5, 7, 7, the loop skips 5, adds 7 once to
        // discoveredBeaconIds and leaves newDiscoveredIDs as [7]; a later scan with 7 again adds
        // nothing.
        for (i in discoveredIDs) {
            if (contacts.contains(i)) {
                Log.d(javaClass.name, "Discovered beacon of user already on contact list: $i")
            } else {
                if (discoveredBeaconIds.add(i)) {
                    newDiscoveredIDs.add(i)
                }
            }
        }

        // Reloads only when something new appeared and the fragment is attached, and passes the
        // whole collected set rather than just the new ids.
        if (!newDiscoveredIDs.isEmpty() && activity != null) {
            loadUserInfos(discoveredBeaconIds)
        }
    }

    companion object {
        private val TAG = NearbyContactsFragment::class.java.name

        fun tag(): String {
            return TAG
        }
    }
}
