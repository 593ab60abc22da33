/*
 * Holds a schedule of sessions grouped into days and time slots, loaded from a JSON endpoint
 * through Volley, with the local session database as the fallback when the request fails. A fetch
 * puts its listener in a shared queue under a lock, parses each session with Gson, stores the
 * sessions, rebuilds the schedule and then drains the whole queue. Favorites are written to the
 * database with a fresh timestamp and sent to the server separately. On the next fetch,
 * saveSessions compares those timestamps with the stored last sync date, so local favorite changes
 * win and get resent. The open spaces and favorites views are built from the in-memory schedule
 * and are cleared whenever it is replaced.
 */
package com.eltero.data

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.eltero.data.local.DatabaseHelper
import com.eltero.model.Day
import com.eltero.model.Session
import com.eltero.model.TimeSlot
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.util.extensions.toast
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONArray

/**
 * Private constructor, so the only instance is the one getInstance creates on first use and then
 * reuses.
 */
class ScheduleRepository private constructor() {
    /**
     * Null until a fetch or a non-empty cache read succeeds; the load methods use null to decide
     * whether they must fetch first.
     */
    private var schedules: List<Day>? = null
    /**
     * Built by deliverOpenSpaces and reset to null whenever schedules is replaced, so the next
     * load rebuilds it from fresh data.
     */
    private var openSpacesSchedules: MutableList<Day>? = null
    /**
     * Built by deliverFavoriteSchedules and reset to null when the schedule or the stored
     * favorites change.
     */
    private var favoriteSchedules: MutableList<Day>? = null
    /**
     * Listeners waiting for a fetch; the first successful response drains all of them, including
     * listeners queued by overlapping requests.
     */
    private val listeners: MutableList<ScheduleListener> = ArrayList<ScheduleListener>()
    /**
     * Guards only the listeners list; the schedule fields are written from the Volley callback and
     * from io threads without it.
     */
    private val lock: Lock = ReentrantLock()

    /**
     * Answers synchronously when a schedule is already in memory; otherwise the listener is called
     * later from the fetch or the cache fallback.
     */
    fun loadSchedules(listener: ScheduleListener?, context: Context) {
        if (schedules != null) {
            listener?.onSchedulesLoaded(schedules!!)
        } else {
            fetchSchedulesFromNetwork(listener, context)
        }
    }

    /**
     * Always goes to the network, even when a schedule is already held.
     */
    fun fetchSchedules(listener: ScheduleListener, context: Context) {
        fetchSchedulesFromNetwork(listener, context)
    }

    private fun fetchSchedulesFromNetwork(listener: ScheduleListener?, context: Context) {
        lock.lock()
        if (listener != null) {
            listeners.add(listener)
        }
        lock.unlock()

        val request: JsonArrayRequest = object : JsonArrayRequest(
            Request.Method.GET,
            FetchSessionsURL,
            null,
            Response.Listener<JSONArray> { jsonArray: JSONArray ->
                val sessions: MutableList<Session> =
                    ArrayList<Session>()
                // Each element is parsed on its own, so one malformed session only drops itself
                // rather than the whole response.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    try {
                        val session =
                            gson.fromJson(jsonObject.toString(), Session::class.java)
                        sessions.add(session)
                    } catch (ex: JsonParseException) {
                        continue
                    }
                }

                // saveSessions reads the previous sync date at its entry, before
                // updateLastSyncDate below overwrites it; reversed, no local favorite change would
                // look newer than the last sync.
                saveSessions(sessions.toTypedArray<Session>(), context)
                updateLastSyncDate(context)
                // Gives waiting listeners a result right away; the Session objects are shared with
                // saveSessions, so favorite flags it restores in place also show up here once it
                // has run.
                schedules = buildSchedules(sessions.toTypedArray<Session>())
                // Both views are derived from the old schedule, so they are dropped and get
                // rebuilt on their next load.
                openSpacesSchedules = null
                favoriteSchedules = null

                lock.lock()
                // removeAt(0) hands out the schedule in the order the listeners were queued, and
                // it is called while the lock is held.
                while (listeners.size > 0) {
                    listeners.removeAt(0).onSchedulesLoaded(schedules!!)
                }
                lock.unlock()
            },
            Response.ErrorListener {
                // Served from the cache instead, so the listener leaves the queue of the next success.
                lock.lock()
                // Removes only the listener captured by this request; other queued listeners stay
                // for a later success.
                listeners.remove(listener)
                lock.unlock()
                loadSchedulesFromCache(listener, context)
            }) {
            // Each schedule request carries the current user's auth headers.
            override fun getHeaders(): Map<String, String> {
                return UserRepository.getAuthHeaders()
            }
        }

        RequestManager.getInstance(context).addToRequestQueue(request, "ScheduleRequest", true)
    }

    /**
     * Reads every stored session on an io thread and delivers on the main thread; an empty table
     * leaves schedules as it was, and a toast is shown when nothing can be delivered.
     */
    private fun loadSchedulesFromCache(listener: ScheduleListener?, context: Context) {
        val sessionDao = DatabaseHelper.getInstance(context).sessionDao()
        Completable.fromCallable {
            val cachedSessions = sessionDao.allSessions
            if (!cachedSessions.isEmpty()) {
                schedules = buildSchedules(
                    cachedSessions.toTypedArray<Session>()
                )
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e(tag, "Error loading sessions from cache.", it) },
                onComplete = {
                    if (schedules != null && !schedules!!.isEmpty()) {
                        listener?.onSchedulesLoaded(schedules!!)
                    } else {
                        context.toast("Unable to load schedule from cache.")
                    }
                })
    }

    /**
     * Merges local favorites into freshly fetched sessions before storing them. A stored row
     * stamped after the last sync holds a local change, so its flag overrides the server's, and a
     * differing flag is queued for resending. For example, if the last sync was at 10:00 and the
     * user favorited a session offline at 10:05 while the server still says false, the session is
     * stored as a favorite and (id, true) is sent again.
     */
    private fun saveSessions(sessions: Array<Session>, context: Context) {
        val sessionDao = DatabaseHelper.getInstance(context).sessionDao()
        // Captured on the calling thread before the async work starts, which fixes the value the
        // comparison below uses.
        val syncDate: Date = getLastSyncDate(context)
        val favoritesToSync: MutableList<Pair<Int, Boolean>> =
            ArrayList<Pair<Int, Boolean>>()
        Completable.fromCallable {
            // Preserve favorites
            for (session in sessions) {
                val id: Int = session.sessionId
                val databaseSession = sessionDao.getSession(id)
                // Only rows that exist with a positive id take part in the merge; new sessions
                // keep the server's flag.
                if (databaseSession != null && databaseSession.sessionId > 0) {
                    // Relies on stored rows having a timestamp; rows written by this class are
                    // stamped here and in saveFavoriteToDatabase.
                    val updatedAt: Long = databaseSession.timestamp?.getTime()!!
                    if (updatedAt > syncDate.getTime()) {
                        // Resync favorites if needed
                        if (databaseSession.userFavorite != session.userFavorite) {
                            favoritesToSync.add(Pair<Int, Boolean>(session.sessionId, databaseSession.userFavorite))
                        }

                        // Update both sessions to matching values
                        session.userFavorite = databaseSession.userFavorite
                    }
                }

                val now: Calendar = Calendar.getInstance()
                // Every stored row gets the save time; the sync date written on completion is
                // later than that time and the check above is strictly greater, so these rows do
                // not count as local edits next time.
                session.timestamp = now.getTime()
            }

            // Update local schedules
            schedules = buildSchedules(
                sessions
            )

            // Update cache
            sessionDao.insertAll(*sessions)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e(this.javaClass.getName(), "Error persisting sessions.") },
                onComplete = {
                    // The stored flags serve the favorites list from now on.
                    favoriteSchedules = null
                    // Update last sync time and notify server of unsync'd favorites.
                    if (!favoritesToSync.isEmpty()) {
                        // Sends one request per changed session; each pair carries the local flag.
                        resyncFavorites(favoritesToSync, context)
                    }
                    updateLastSyncDate(context)
                })
    }

    /**
     * Each pair is (session id, favorite flag); failures are only logged, and a failed pair gets
     * queued again by a later saveSessions only while its row stays stamped after the last sync.
     */
    private fun resyncFavorites(
        favoritesToSync: MutableList<Pair<Int, Boolean>>,
        context: Context
    ) {
        for (pair in favoritesToSync) {
            Log.d(tag, "Attempting to resync " + pair.first)
            sendFavoriteToServer(pair.first, context, pair.second)
        }
    }

    /**
     * Stores epoch milliseconds; apply updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    private fun updateLastSyncDate(context: Context) {
        Log.d(tag, "updateLastSyncDate()")
        val prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong("sync_date", System.currentTimeMillis())
        editor.apply()
    }

    private fun getLastSyncDate(context: Context): Date {
        val prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
        // Before any sync the default of 1 makes nearly every stored timestamp count as newer than
        // the last sync.
        return Date(prefs.getLong("sync_date", 1))
    }

    /**
     * The database write and the server request start independently; neither waits for the other.
     */
    fun setFavorite(sessionId: Int, context: Context, isFavorite: Boolean) {
        saveFavoriteToDatabase(sessionId, context, isFavorite)
        sendFavoriteToServer(sessionId, context, isFavorite)
    }

    /**
     * Updates one stored row and stamps it with the current time, then rebuilds the in-memory
     * schedule from all stored rows.
     */
    private fun saveFavoriteToDatabase(sessionId: Int, context: Context, isFavorite: Boolean) {
        val sessionDao = DatabaseHelper.getInstance(context).sessionDao()
        Completable.fromCallable {
            Log.d(tag, "Saving favorite in database. isFavorite: $isFavorite")
            // Update favorite status in database
            val updatedSession = sessionDao.getSessionsByIds(intArrayOf(sessionId)).firstOrNull()
            updatedSession?.userFavorite = isFavorite
            // Stamped now, so the next fetch keeps this local change and sends it again if needed.
            updatedSession?.timestamp = Date()
            sessionDao.insert(updatedSession)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(Action {
                // Fire-and-forget rebuild on an io thread, so schedules reflects the new flag once
                // it finishes; errors here go unobserved.
                Completable.fromCallable {
                    // Update local schedules
                    schedules =
                        buildSchedules(
                            sessionDao.allSessions.toTypedArray<Session>()
                        )
                    true
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe()
            })
            .subscribeBy(onError = { Log.e(tag, "Error adding favorite to database.") })
    }

    private fun sendFavoriteToServer(sessionId: Int, context: Context, isFavorite: Boolean) {
        // The flag picks the add or remove endpoint and the id is appended; for example,
        // unfavoriting session 42 targets the remove URL ending in 42.
        val endpoint = if (isFavorite) FavoriteURL + sessionId else UnfavoriteURL + sessionId
        Log.d(tag, "Endpoint: $endpoint")
        val request: StringRequest = FavoriteRequest(
            endpoint,
            Request.Method.GET,
            endpoint,
            FavoriteSuccessListener,
            FavoriteErrorListener
        )
        RequestManager.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Clears all three schedules and fetches with no listener, so later loads either join that
     * fetch's queue or start their own.
     */
    fun resetScheduleCache(context: Context) {
        Log.d(tag, "resetScheduleCache()")
        schedules = null
        openSpacesSchedules = null
        favoriteSchedules = null
        fetchSchedulesFromNetwork(null, context)
    }

    /**
     * Three cases: serve the built view, fetch first when nothing is loaded, or build the view
     * from the schedule already held.
     */
    fun loadOpenSpacesSchedules(listener: ScheduleListener, context: Context) {
        if (openSpacesSchedules != null) {
            listener.onSchedulesLoaded(openSpacesSchedules!!)
        } else if (schedules == null) {
            // The wrapper ignores the list it receives and builds the view from the schedules
            // field, which the success path has set by then.
            fetchSchedulesFromNetwork(ScheduleListener { deliverOpenSpaces(listener) }, context)
        } else {
            deliverOpenSpaces(listener)
        }
    }

    /**
     * Forces a request to load the latest sessions from the server and rebuilds the open spaces
     * schedule from them.
     *
     * @param listener A listener to handle the updated open spaces schedule.
     * @param context  The context used for the request.
     */
    fun refreshOpenSpaces(listener: ScheduleListener, context: Context) {
        openSpacesSchedules = null
        fetchSchedulesFromNetwork(ScheduleListener { deliverOpenSpaces(listener) }, context)
    }

    /**
     * Always reads the database, not the in-memory schedule, and keeps only family-approved
     * sessions.
     */
    fun loadFamilySessions(listener: ScheduleListener, context: Context) {
        val sessionDao = DatabaseHelper.getInstance(context).sessionDao()
        // Written on the io thread and read on the main thread after completion; it stays null if
        // the read fails, and then the listener is not called.
        var allSessions: List<Day>? = null
        Completable.fromCallable {
            val sessions = sessionDao.allSessions
            allSessions = filterFamilySessions(sessions)
            true
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e(tag, "Error loading favorites.") },
                onComplete = { if (allSessions != null) listener.onSchedulesLoaded(allSessions!!) })
    }

    /**
     * Serves the favorites of a fetch whose sessions are not stored yet, else fetches first when
     * nothing is loaded, else groups whatever sessionDao.favoriteSessions returns.
     */
    fun loadFavoriteSessions(listener: ScheduleListener, context: Context) {
        if (favoriteSchedules != null) return listener.onSchedulesLoaded(favoriteSchedules!!)
        // After the fetch, favorites are taken from the in-memory flags, not from the database
        // query below.
        if (schedules == null) return fetchSchedulesFromNetwork(ScheduleListener { deliverFavoriteSchedules(listener) }, context)
        Log.d(tag, "Getting favorites from database.")
        val sessionDao = DatabaseHelper.getInstance(context).sessionDao()
        var allSessions: List<Day>? = null
        Completable.fromCallable {
            // This result is not stored in favoriteSchedules, so later calls keep querying the
            // database until a fetch-based delivery fills it.
            allSessions = buildSchedules(
                sessionDao.favoriteSessions.toTypedArray<Session>()
            )
            true
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { Log.e(tag, "Error loading favorites.") },
                onComplete = { if (allSessions != null) listener.onSchedulesLoaded(allSessions!!) })
    }

    /**
     * Clears the cached favorites and always refetches before rebuilding them.
     */
    fun refreshFavoriteSchedules(listener: ScheduleListener, context: Context) {
        favoriteSchedules = null
        fetchSchedulesFromNetwork(ScheduleListener { deliverFavoriteSchedules(listener) }, context)
    }

    /**
     * Keeps order and grouping rules of buildSchedules; an empty result gives an empty list of
     * days.
     */
    private fun filterFamilySessions(sessions: List<Session>): List<Day> {
        val familySessions: MutableList<Session> = ArrayList<Session>()
        for (session in sessions) {
            if (session.familyApproved) {
                familySessions.add(session)
            }
        }
        return buildSchedules(familySessions.toTypedArray<Session>())
    }

    /**
     * Builds the open spaces schedule from the loaded schedules and hands it to the listener.
     */
    private fun deliverOpenSpaces(listener: ScheduleListener) {
        openSpacesSchedules = ArrayList<Day>()
        val allSchedules = schedules
        if (allSchedules != null) {
            for (daily in allSchedules) {
                // A day and a slot are added only when their first open spaces session is found,
                // so empty days or slots never appear. For example, a day with a 9:00 slot of one
                // talk and a 10:00 slot holding an open space and a talk yields one day with a
                // single 10:00 slot.
                val openSpacesDay = Day(daily.date)
                var dayAdded = false
                for (slot in daily.slots) {
                    val openSpacesSlot = TimeSlot(slot.date)
                    var slotAdded = false
                    for (session in slot.sessions) {
                        // Exact, case-sensitive match on the primary category.
                        if (session.primaryCategory == "Open Spaces") {
                            if (!dayAdded) {
                                openSpacesSchedules!!.add(openSpacesDay)
                                dayAdded = true
                            }
                            if (!slotAdded) {
                                openSpacesDay.addSlot(openSpacesSlot)
                                slotAdded = true
                            }
                            openSpacesSlot.addSession(session)
                        }
                    }
                }
            }
        }
        // With no schedule loaded this delivers an empty list.
        listener.onSchedulesLoaded(openSpacesSchedules!!)
    }

    /**
     * Builds the schedule of favorite sessions from the loaded schedules and hands it to the listener.
     */
    private fun deliverFavoriteSchedules(listener: ScheduleListener) {
        // Same lazy day and slot building as deliverOpenSpaces, keyed on the user favorite flag;
        // the new Day and TimeSlot objects share the original Session instances.
        favoriteSchedules = ArrayList<Day>()
        if (schedules != null) {
            for (daily in schedules!!) {
                val favoritesDay = Day(daily.date)
                var dayAdded = false
                for (ts in daily.slots) {
                    val favoritesSlot = TimeSlot(ts.date)
                    var slotAdded = false
                    for (session in ts.sessions) {
                        if (session.userFavorite) {
                            if (!dayAdded) {
                                favoriteSchedules!!.add(favoritesDay)
                                dayAdded = true
                            }
                            if (!slotAdded) {
                                favoritesDay.addSlot(favoritesSlot)
                                slotAdded = true
                            }
                            favoritesSlot.addSession(session)
                        }
                    }
                }
            }
        }
        listener.onSchedulesLoaded(favoriteSchedules!!)
    }

    /**
     * compareValues orders a null start before any time, and buildSchedules then skips those
     * sessions.
     */
    private class SessionStartComparator : Comparator<Session> {
        /**
         * Orders sessions by their scheduled start time.
         */
        override fun compare(s1: Session, s2: Session): Int {
            return compareValues(s1.scheduledDateTime, s2.scheduledDateTime)
        }
    }

    /**
     * Interface to handle loading schedule via callback. If schedule is already cached, it will be
     * loaded immediately.
     */
    fun interface ScheduleListener {
        fun onSchedulesLoaded(dailySchedules: List<Day>)
    }

    /**
     * A StringRequest that sends the same auth headers as the schedule fetch.
     */
    private class FavoriteRequest(
        private val url: String,
        method: Int,
        requestUrl: String?,
        listener: Response.Listener<String?>?,
        errorListener: Response.ErrorListener?
    ) :
        StringRequest(method, requestUrl, listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }
    }

    companion object {
        val tag: String = ScheduleRepository::class.java.getName()
        private const val FetchSessionsURL = "https://www.events.example/api3/Session/GetAllAcceptedSessions"
        private const val FavoriteURL = "https://www.events.example/api3/Favorites/Add/"
        private const val UnfavoriteURL = "https://www.events.example/api3/Favorites/Remove/"
        /**
         * Dates are parsed with no zone in the pattern, so they are read in the device's default
         * time zone.
         */
        private val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        private var sharedInstance: ScheduleRepository? = null
        fun getInstance(): ScheduleRepository {
                if (sharedInstance == null) {
                    sharedInstance = ScheduleRepository()
                }
                return sharedInstance!!
            }

        /**
         * Just a helper method for finding a session by ID in a list of daily schedules.
         */
        fun findSessionInSchedules(sessionId: Int, schedule: List<Day>): Session? {
            // Stops at the first day containing the id and returns null when no day does.
            return schedule.asSequence()
                .map { day -> findSessionInSchedule(sessionId, day) }
                .firstOrNull { it != null }
        }

        /**
         * Find a session by ID in a single daily schedule.
         */
        fun findSessionInSchedule(sessionId: Int, schedule: Day): Session? {
            return schedule.slots.asSequence()
                .flatMap { group: TimeSlot -> group.sessions.asSequence() }
                .firstOrNull { session: Session -> session.sessionId == sessionId }
        }

        /**
         * Sorts the caller's array in place by start time, then groups by calendar day and, within
         * a day, by exact start time; sessions with no start time are skipped. For example, two
         * sessions at 9:00 on one day share a slot, and a 9:00 session on the next day opens a new
         * Day. Because the input is sorted, days and slots come out in chronological order.
         */
        private fun buildSchedules(sessions: Array<Session>): List<Day> {
            if (sessions.size > 1) {
                Arrays.sort(sessions, SessionStartComparator())
            }

            val schedules: MutableList<Day> =
                ArrayList<Day>()

            for (s in sessions) {
                val time = s.scheduledDateTime ?: continue
                var schedule: Day? = null
                if (!schedules.isEmpty()) {
                    val sdf = SimpleDateFormat("yyyyMMdd")
                    // Days are matched by their formatted year, month and day in the default time
                    // zone, so times on the same date in that zone share a Day.
                    schedule = schedules.stream().filter(java.util.function.Predicate<Day> { item: Day ->
                        sdf.format(item.date).equals(sdf.format(time))
                    })
                        .findFirst()
                        .orElse(null)
                    if (schedule == null) {
                        schedule = Day(time)
                        schedules.add(schedule)
                    }
                } else {
                    schedule = Day(time)
                    schedules.add(schedule)
                }

                // A slot matches only when its time equals the session's start to the millisecond.
                var group: TimeSlot? = schedule.slots
                    .stream()
                    .filter(java.util.function.Predicate<TimeSlot> { g: TimeSlot ->
                        g.getDate()
                            .compareTo(time) == 0
                    })
                    .findFirst()
                    .orElse(null)
                if (group != null) {
                    group.addSession(s)
                } else {
                    group = TimeSlot(time)
                    group.addSession(s)
                    schedule.addSlot(group)
                }
            }

            return schedules
        }

        /**
         * Only logs; nothing is retried or reverted from here.
         */
        private object FavoriteSuccessListener : Response.Listener<String?> {
            override fun onResponse(response: String?) {
                Log.d(tag, "Saving favorites successful response.")
            }
        }

        /**
         * Only logs; a failed favorite can be resent by a later saveSessions while its row stays
         * stamped after the last sync.
         */
        private object FavoriteErrorListener : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.d(tag, "Error when saving favorite. " + error.message)
            }
        }
    }
}
