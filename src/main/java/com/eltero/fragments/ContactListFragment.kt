/*
 * Lists the contacts the user has received and opens a profile when one is tapped. onCreateView
 * inflates the list, retitles the host MainActivity, and wires the recycler view and a button that
 * starts ShareContactActivity. onStart fetches the contacts off the main thread. On success, the
 * fragment toggles the empty placeholder and then calls bindContacts, which stores the profiles
 * and turns them into ContactItem rows for the adapter. The adapter calls back into
 * onUserSelected, which finds the profile by sharedContactId and passes it as JSON to
 * UserProfileActivity.
 */
package com.eltero.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.eltero.activities.MainActivity
import com.eltero.activities.ShareContactActivity
import com.eltero.activities.UserProfileActivity
import com.eltero.camper.R
import com.eltero.data.ContactRepository
import com.eltero.items.ContactItem
import com.eltero.model.UserProfile
import com.eltero.navigation.UserListAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.hide
import io.util.extensions.inflate
import io.util.extensions.show
import io.util.extensions.showError
import io.util.extensions.showInfo
private val View.no_contacts_placeholder_text: View get() = findViewById(R.id.no_contacts_placeholder_text)
private val View.fab: View get() = findViewById(R.id.fab)
private val View.progress_bar: View get() = findViewById(R.id.progress_bar)
private val View.speaker_recycler_view: RecyclerView get() = findViewById(R.id.speaker_recycler_view)

class ContactListFragment : Fragment(), UserListAdapter.Listener {
    companion object {
        private val TAG = ContactListFragment::class.java.name
    }

    // Both lateinit fields are assigned in setupRecyclerView during onCreateView. onStart's
    // callbacks use the adapter, which works because the view is created before the fragment
    // starts.
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: UserListAdapter
    // The profiles of the last load, so a selection opens the contact as it now stands.
    private val contacts = HashSet<UserProfile>()
    // Replaced on every start and disposed in onStop.
    private var contactsDisposable: Disposable? = null

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // With a null container rootView is null, and the !! on the setup call throws, so a parent
        // container is required.
        val rootView = container?.inflate(R.layout.fragment_user_list)

        //Rename our MainActivity
        val mainActivity = activity as MainActivity
        mainActivity.setTitle("Camper Contacts")
        setupRecyclerView(rootView!!)

        rootView.fab.show()
        rootView.fab.setOnClickListener {
            val intent = Intent(activity!!, ShareContactActivity::class.java)
            startActivity(intent)
        }

        return rootView
    }

    // Contacts are fetched again every time the fragment starts, and a load still running at stop
    // is dropped.
    override fun onStart() {
        super.onStart()
        contactsDisposable = ContactRepository.getInstance().getContacts(activity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = {
                            Log.d(this.javaClass.name, "onError(): ${it.message}")
                            view?.progress_bar?.hide()
                            activity?.showError(R.string.generic_error)
                        },
                        onSuccess = {
                            if (it.isEmpty()) {
                                activity?.showInfo("No contacts available. Start sharing!")
                                view?.no_contacts_placeholder_text?.show()
                                adapter.updateUsers(ArrayList<ContactItem>())
                                adapter.notifyDataSetChanged()
                            } else {
                                view?.no_contacts_placeholder_text?.hide()
                            }
                            view?.progress_bar?.hide()
                            bindContacts(it)
                        }
                )
    }

    override fun onStop() {
        contactsDisposable?.dispose()
        super.onStop()
    }

    private fun setupRecyclerView(rootView: View) {
        // The fragment registers itself as the listener, so row taps arrive in onUserSelected.
        adapter = UserListAdapter(this, false)
        recyclerView = rootView.speaker_recycler_view
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun bindContacts(list: List<UserProfile>) {
        // The set is cleared first, so profiles from a previous start are not kept alongside the
        // new ones.
        contacts.clear()
        contacts.addAll(list)
        val contactItems = ArrayList<ContactItem>()
        for (profile in list) {
            val item = ContactItem()
            item.setName(profile.fullName)
            // A null sharedContactId becomes id 0 and a null company becomes an empty string, so
            // each row gets non-null values.
            item.setId(profile.sharedContactId ?: 0)
            item.setCompany(profile.company ?: "")
            item.setAvatarUrl(profile.avatarUrl)
            contactItems.add(item)
        }
        adapter.updateUsers(contactItems)
        adapter.notifyDataSetChanged()
    }

    override fun onUserSelected(username: String?, sharedContactId: Int?) {
        Log.d(javaClass.name, "onUserSelected(): Username: $username ID: $sharedContactId")
        for (p in contacts) {
            Log.d(javaClass.name, "User: ${p.fullName}, sharedContactId ${p.sharedContactId}")
        }
        // This matches the tapped id against the stored profiles. For example, a tap on id 7 opens
        // the profile whose sharedContactId is 7. With no match nothing opens, and if two profiles
        // share an id, the one chosen depends on HashSet order.
        val user = contacts.firstOrNull { it.sharedContactId == sharedContactId }
        user?.let {
            Log.d(javaClass.name, "onUserSelected(): Starting activity with user $user")
            val intent = Intent(activity, UserProfileActivity::class.java)
            // UserProfileActivity reads this extra in onStart, renders from it and skips its own
            // fetch.
            intent.putExtra("user_profile", Gson().toJson(user, UserProfile::class.java))
            startActivity(intent)
        }
    }
}
