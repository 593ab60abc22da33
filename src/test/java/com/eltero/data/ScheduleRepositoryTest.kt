/*
 * Drives ScheduleRepository through ScheduleListener callbacks and checks the database through the
 * Room session DAO. load turns any listener-based request into a blocking list of days. ids
 * flattens days into session ids in day, slot and session order. apiFavorites asks the server
 * directly, with the logged-in user's auth headers, which sessions are favorites. Tests that later
 * go offline or read the database first wait in awaitStored for the fetched sessions to be
 * written.
 */
package com.eltero.data

import com.eltero.data.local.DatabaseHelper
import com.eltero.model.Day
import com.eltero.util.PreferenceStore
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

class ScheduleRepositoryTest : ApiTest() {
    /**
     * Getters rather than stored values, so each use sees the instance created after fresh()
     * clears the singleton.
     */
    private val repo get() = ScheduleRepository.getInstance()
    private val sessions get() = DatabaseHelper.getInstance(context).sessionDao()

    private fun load(request: (ScheduleRepository.ScheduleListener) -> Unit): List<Day> {
        var days: List<Day>? = null
        request(ScheduleRepository.ScheduleListener { days = it })
        await { days != null }
        return days!!
    }

    private fun fetch() = load { repo.fetchSchedules(it, context) }

    private fun ids(days: List<Day>) = days.flatMap { day -> day.slots.flatMap { slot -> slot.sessions.map { it.sessionId } } }

    /** Waits until the fetched sessions are in the database and the sync that follows is done. */
    private fun awaitStored() {
        // 12 is the sum of the slot sizes asserted below, 3+2+2 and 2+2+1; the DAO query goes
        // through io because Room rejects main-thread reads.
        await { io { sessions.allSessions.size } == 12 }
        settle()
    }

    /** Favorites the stand-in holds for the logged-in user. */
    private fun apiFavorites(): Set<Int> {
        val url = URL(PreferenceStore.getString(RequestManager.API_BASE_URL, "") + "/api3/Session/GetAllAcceptedSessions")
        val connection = url.openConnection() as HttpURLConnection
        UserRepository.getAuthHeaders().forEach { (key, value) -> connection.setRequestProperty(key, value) }
        val all = JSONArray(connection.inputStream.reader().readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getBoolean("IsUserFavorite") }.map { it.getInt("Id") }.toSet()
    }

    @Test
    fun sessionsFormDaysAndSlotsAndAreReadFromTheDatabaseWhenTheApiFails() {
        val days = fetch()
        // Two days, the first with slots of 3, 2 and 2 sessions, the second with 2, 2 and 1; every
        // session's time must equal its slot's date.
        assertEquals(listOf(listOf(3, 2, 2), listOf(2, 2, 1)), days.map { day -> day.slots.map { it.sessions.size } })
        days.forEach { day -> day.slots.forEach { slot -> slot.sessions.forEach { assertEquals(slot.date, it.scheduledDateTime) } } }
        awaitStored()
        // Clearing the singleton drops the in-memory schedule, so the offline fetch can only be
        // answered from the database.
        fresh(ScheduleRepository::class.java, "sharedInstance")
        offline()
        assertEquals(ids(days), ids(fetch()))
    }

    @Test
    fun openSpacesAndFamilyFilters() {
        assertEquals(listOf(105, 109, 112), ids(load { repo.loadOpenSpacesSchedules(it, context) }))
        awaitStored()
        assertEquals(listOf(103, 106, 110, 112), ids(load { repo.loadFamilySessions(it, context) }))
    }

    @Test
    fun favoriteReachesTheDatabaseAndTheApi() {
        login()
        fetch()
        awaitStored()
        repo.setFavorite(101, context, true)
        // Polls both sides together, since the local write and the server update finish
        // independently.
        await { io { sessions.getSession(101).userFavorite } && 101 in apiFavorites() }
        assertEquals(listOf(101, 102, 106), ids(load { repo.loadFavoriteSessions(it, context) }))
    }

    @Test
    fun favoriteChangedOfflineIsKeptAndSentAgainOnTheNextFetch() {
        login()
        fetch()
        awaitStored()
        offline()
        repo.setFavorite(103, context, true)
        await { io { sessions.getSession(103).userFavorite } }
        // Lets the failed upload finish while still offline, so only the next online fetch can
        // deliver the favorite to the server.
        settle()
        online()
        val days = fetch()
        await { ScheduleRepository.findSessionInSchedules(103, days)!!.userFavorite && 103 in apiFavorites() }
    }
}
