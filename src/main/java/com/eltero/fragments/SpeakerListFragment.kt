/*
 * Shows speakers as a searchable list and opens a detail screen when one is picked. onCreateView
 * inflates the layout and wires the adapter. onViewCreated then loads speakers on an io thread,
 * shows the progress bar on subscribe, hides it when speakers arrive, and passes them to
 * updateAdapter on the main thread. Both subscriptions are kept in fields so onDestroyView can
 * drop them before the view is torn down.
 */
package com.eltero.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.eltero.AppResourceIds
import com.eltero.camper.R
import com.eltero.data.SpeakerRepository
import com.eltero.items.ContactItem
import com.eltero.model.Speaker
import com.eltero.navigation.UserListAdapter
import io.util.extensions.inflate
import io.util.extensions.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class SpeakerListFragment : Fragment(), UserListAdapter.Listener{
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: UserListAdapter
    /**
     * Subscription for the speaker list load, disposed in onDestroyView.
     */
    private var disposable: Disposable? = null
    /**
     * Subscription for the single-speaker lookup started by onUserSelected; each selection
     * overwrites it, so it holds only the latest lookup.
     */
    private var speakerDisposable: Disposable? = null

    companion object {
        private val TAG = SpeakerListFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires a non-null container: if it is null, view is null and the !! below throws.
        val view = container?.inflate(R.layout.fragment_user_list)
        // Enable the Menu
        setHasOptionsMenu(true)
        // Must run here, before onViewCreated subscribes, because updateAdapter uses the lateinit
        // adapter that this sets.
        setupRecyclerView(view!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val repo = SpeakerRepository.getOrCreate()
        val ctx = activity!!


        // subscribeOn keeps repository work off the main thread. observeOn comes before doOnNext
        // and subscribe, so the progress hook and updateAdapter both touch views on the main
        // thread.
        val observable = repo.getSpeakers(ctx)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ShowProgressConsumer<List<Speaker>>(view))
                .doOnNext(HideProgressConsumer<List<Speaker>>(view))

        // On failure the error is logged and a generic toast shown; activity? skips the toast once
        // the fragment is detached.
        disposable = observable.subscribe({
            updateAdapter(it)
        }, { e ->
            Log.e(javaClass.name, e.message.toString(), e)
            activity?.toast(R.string.generic_error)
        })


    }


    /**
     * Disposing before super stops a late result from reaching updateAdapter, or opening a
     * speaker, after the view is gone.
     */
    override fun onDestroyView() {
        // Copied to a local so the null and isDisposed checks can smart-cast the mutable field.
        val d = disposable
        if(d != null && !d.isDisposed) {
            d.dispose()
        }
        speakerDisposable?.dispose()
        super.onDestroyView()
    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_speakers, menu)
        super.onCreateOptionsMenu(menu, inflater)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // check which menu item was pressed
        val id = item.itemId
        // Search is wired only when the item is tapped, so each tap re-expands the view and
        // re-registers the listener.
        if (id == R.id.menu_search_speakers) {
            setupSearch(item)
        }
        return super.onOptionsItemSelected(item)   
    }

    private fun setupRecyclerView(view: View){
        adapter = UserListAdapter(this, false)
        recyclerView = view.findViewById(AppResourceIds.ViewIds.speaker_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    private fun setupSearch(item: MenuItem) {
        // Requires the menu item to declare a SearchView action view; any other type makes this
        // cast throw ClassCastException.
        val searchView = item.actionView as SearchView
        MenuItemCompat.expandActionView(item)

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Every keystroke re-filters through the adapter's Filter. Returning true on
                // submit means nothing else handles the query.
                adapter.filter.filter(newText)
                return true
            }
        })

    }

    /**
     * Maps each Speaker to a ContactItem, turning a null company into "". notifyDataSetChanged
     * then redraws the whole list.
     */
    private fun updateAdapter(speakers: List<Speaker>) {
        val contactItems = speakers.map {
            ContactItem().apply {
                fullName = it.fullName
                company = it.company ?: ""
                avatarUrl = it.avatarUrl
                userName = it.userName
            }
        }
        with(adapter){
            updateUsers(contactItems)
            notifyDataSetChanged()
        }
    }

    override fun onUserSelected(username: String?, position: Int?) {
        // Null or empty usernames are ignored, so a tap without a username opens nothing.
        if (username != null && username.isNotEmpty()) {
            val speakerRepository = SpeakerRepository.getOrCreate()
            val onError: (Throwable) -> Unit = {
                Log.e(javaClass.name, "Error loading speaker " + username + " from SpeakerRepository", it)
                activity?.toast(R.string.generic_error)
            }
            // firstOrError turns the first emission into a Single, and an empty source ends in
            // onError. On success, main_content is replaced by the detail screen with slide
            // animations. The transaction goes on the back stack so Back returns to the list.
            speakerDisposable = speakerRepository.getSpeaker(username, context!!)
                    .firstOrError()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy (
                          onError = onError,
                          onSuccess = { speaker -> 
                              Log.d(javaClass.name, "Speaker received: " + speaker)
                              val activity = activity!!
                              val transaction = activity.supportFragmentManager.beginTransaction()
                                      .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).addToBackStack("")

                              transaction.replace(R.id.main_content, SpeakerDetailFragment.newInstance(speaker)).commit()
                          }
                    )

        }


    }


}
