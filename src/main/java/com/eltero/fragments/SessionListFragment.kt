/*
 * Shows the sessions of one time slot of one day in a RecyclerView and lets the user open a
 * session's details or toggle it as a favorite. newInstance packs the day's timestamp, a slot
 * index and a DataSource into the arguments. onResume asks the ScheduleRepository singleton for
 * the matching list and passes the fragment as its listener. onSchedulesLoaded then finds the day
 * whose date equals the argument, picks its slot by index and binds an adapter to it. The favorite
 * handler changes that same slot and day, then tells the adapter which row changed.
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
import com.eltero.activities.LoginActivity
import com.eltero.activities.SessionDetailActivity
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository
import com.eltero.data.UserRepository
import com.eltero.model.Day
import com.eltero.model.Session
import com.eltero.model.TimeSlot
import com.eltero.navigation.SessionListAdapter
import io.util.extensions.toast
import java.util.Date

class SessionListFragment : Fragment(), SessionListAdapter.SessionClickListener, ScheduleRepository.ScheduleListener {

    private var dataSource: DataSource? = null
    /**
     * The slot the adapter shows; stays null until a loaded day matches the date argument, and the
     * favorite handler looks sessions up in it.
     */
    private var selectedTimeSlot: TimeSlot? = null
    /**
     * The matched day; the Favorites path walks all of its slots, not only the shown one, when
     * removing an unfavorited session.
     */
    private var selectedSchedule: Day? = null
    private var sessionAdapter: SessionListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_session_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        arguments?.let { bundle ->
            run {
                // Read again on every resume, so the list reloads each time the fragment comes
                // back to the foreground; newInstance stores the value under this key.
                dataSource = bundle.getSerializable("datasource") as DataSource

                val repository = ScheduleRepository.getInstance()
                // Each DataSource picks a different repository load; all four pass this fragment
                // as the ScheduleListener, whose onSchedulesLoaded receives the days.
                when (dataSource) {
                    DataSource.Schedule ->
                        repository.loadSchedules(this, context)
                    DataSource.OpenSpaces ->
                        repository.loadOpenSpacesSchedules(this, context)
                    DataSource.Favorites ->
                        repository.loadFavoriteSessions(this, context)
                    DataSource.FamilySessions ->
                        repository.loadFamilySessions(this, context)
                    else -> throw IllegalStateException("Unhandled dataSource, check log.")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSchedulesLoaded(dailySchedules: List<Day>) {
        arguments?.let { bundle ->
            run {
                // position indexes the matched day's slots, not adapter rows; for example,
                // position 2 selects the day's third TimeSlot.
                val slotIndex = bundle.getInt("position")
                val scheduleDate = Date(bundle.getLong("date_arg"))

                // Date.equals compares to the millisecond, so date_arg must carry exactly the
                // timestamp stored on the Day; the first match wins.
                for (day in dailySchedules) {
                    if (day.date == scheduleDate) {
                        selectedSchedule = day
                        break
                    }
                }
                // If no day matches, selectedTimeSlot keeps its previous value (null on the first
                // load), and the adapter is built with that.
                if (selectedSchedule != null) {
                    selectedTimeSlot = selectedSchedule!!.slots[slotIndex]
                }
                // Open Spaces sessions are not listed in the schedule; they are left out of a copy,
                // since the repository's days also feed the Open Spaces list
                if (dataSource == DataSource.Schedule) selectedTimeSlot = selectedTimeSlot?.let { slot ->
                    TimeSlot(slot.date).apply { slot.sessions.filter { it.primaryCategory != "Open Spaces" }.forEach { addSession(it) } } }
                // view is null if the callback arrives when the fragment has no view, and then
                // nothing is bound.
                view?.let { rootView ->

                    val list = rootView.findViewById<RecyclerView>(R.id.session_list)
                    list.setHasFixedSize(false)
                    list.layoutManager = LinearLayoutManager(context)
                    // A new adapter is made on every load and replaces the one that
                    // onFavoriteClick updates.
                    sessionAdapter = SessionListAdapter(selectedTimeSlot, this)
                    list.adapter = sessionAdapter
                }
            }
        }
    }

    override fun onLearnMoreClick(sessionId: Int){
        val intent = Intent(context, SessionDetailActivity::class.java)
        intent.putExtra("SessionId", sessionId)
        startActivityForResult(intent, 0)
    }

    /**
     * Logged-out users are sent to LoginActivity and nothing is toggled. Otherwise the session is
     * found by id in the shown slot. Its flag is flipped, saved through the repository and logged.
     * Then the row at position is removed (unfavorited in the Favorites list) or redrawn. An id
     * not in the slot only shows a generic error toast.
     */
    override fun onFavoriteClick(sessionId: Int, position: Int) {
        if (UserRepository.getInstance().isLoggedIn()) {
            val session = selectedTimeSlot!!.sessions.firstOrNull { sessionId == it.sessionId }
            if (session != null) {
                // The flag is flipped on the slot's own Session object, which the adapter then
                // redraws or removes by position.
                session.userFavorite = !session.userFavorite
                ScheduleRepository.getInstance().setFavorite(sessionId, context,
                        session.userFavorite)
                logFavoriteEvent(session.userFavorite, sessionId)
                if (dataSource == DataSource.Favorites && !session.userFavorite) {
                    // An unfavorited session no longer belongs in the favorites list
                    var favoriteSession: Session? = null
                    // Scans every slot of the day; if the id appears more than once, the last
                    // match is kept.
                    selectedSchedule?.slots?.forEach { timeSlot ->
                        timeSlot.sessions.forEach {
                            if (it.sessionId == sessionId) {
                                favoriteSession = it
                            }
                        }
                    }

                    // An exception from one slot's removal is logged, and the loop goes on with
                    // the next slot, so the adapter update below still runs.
                    selectedSchedule?.slots?.forEach { timeSlot ->
                        try {
                            timeSlot.sessions.remove(favoriteSession)
                        } catch (ex: Exception) {
                            Log.e(javaClass.name, ex.message.toString())
                        }
                    }

                    sessionAdapter!!.removeItem(position)
                } else {
                    sessionAdapter!!.updateItem(position)
                }
            } else {
                activity?.toast(R.string.generic_error)
            }
        } else {
            val intent = Intent(context, LoginActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Sends an Answers custom event named for the new state, with the session id as a string
     * attribute.
     */
    private fun logFavoriteEvent(isFavorite: Boolean, sessionId: Int) {
        if (isFavorite) {
            com.crashlytics.android.answers.Answers.getInstance().logCustom(com.crashlytics.android.answers.CustomEvent("Added Favorite").putCustomAttribute("SessionId", sessionId.toString()))
        } else {
            com.crashlytics.android.answers.Answers.getInstance().logCustom(com.crashlytics.android.answers.CustomEvent("Removed Favorite").putCustomAttribute("SessionId", sessionId.toString()))
        }
    }

    companion object {

        private val TAG: String = SessionListFragment::class.java.name

        /**
         * date is the day's timestamp in milliseconds, matched exactly against Day.date in
         * onSchedulesLoaded; position is the slot index within that day.
         */
        fun newInstance(date: Long, position: Int, dataSource: DataSource): SessionListFragment {

            val frag = SessionListFragment()
            val args = Bundle()
            args.putInt("position", position)
            args.putLong("date_arg", date)
            args.putSerializable("datasource", dataSource)
            frag.arguments = args
            return frag
        }
    }
    /**
     * Enums are Serializable, so a value can travel in the arguments bundle; it decides which
     * repository load onResume calls.
     */
    enum class DataSource {
        Schedule, OpenSpaces, Favorites, FamilySessions
    }

}
