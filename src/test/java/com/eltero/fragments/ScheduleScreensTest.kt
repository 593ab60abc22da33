/*
 * Robolectric tests that drive the conference screens through their own views: the day schedule
 * and its menu, the open-spaces, family and favorites lists reached from the drawer, and the
 * session and speaker detail activities. Each test starts MainActivity, picks a screen, then reads
 * slot labels from the pager's page titles and session titles from each page's card list. Adapters
 * and cards appear only after more looper work, so every read first polls with until, which moves
 * the main looper clock between checks. Favorite changes are checked both in the local database
 * and, through apiFavorite, on the server at the stored base URL.
 */
package com.eltero.fragments

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.eltero.activities.LoginActivity
import com.eltero.activities.MainActivity
import com.eltero.activities.MapDetailActivity
import com.eltero.activities.SessionDetailActivity
import com.eltero.activities.SpeakerDetailActivity
import com.eltero.camper.R
import com.eltero.data.ApiTest
import com.eltero.data.MAYA
import com.eltero.data.RequestManager
import com.eltero.data.UserRepository
import com.eltero.data.local.DatabaseHelper
import com.eltero.util.PreferenceStore
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

/** A tall screen, so every card of a slot is laid out. */
@Config(qualifiers = "h1500dp")
class ScheduleScreensTest : ApiTest() {
    /** Idles the main looper with its clock moving, so layout passes run too, until [done] holds. */
    private fun until(done: () -> Boolean) = await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Collects the text of every TextView under the view, depth first in child order; other leaf
     * views add nothing, so positions in the result follow the layout order that titles relies on.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun start(): MainActivity {
        // Sets the skip flag only when nobody is logged in, so a test that logged in first keeps
        // its user for the favorite calls.
        if (!UserRepository.getInstance().isLoggedIn()) UserRepository.getInstance().setSkipLogin()
        // setup takes the activity through create, start, resume and visible, so its first screen
        // has been requested when this returns.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun MainActivity.drawer(position: Int) = findViewById<ListView>(R.id.left_drawer_list).run {
        // Builds the row view from the drawer adapter and clicks it, which reaches the list's item
        // click listener with that position; the id passed is always 0.
        performItemClick(adapter.getView(position, null, this), position, 0)
    }

    /**
     * Falls back to the speakers pager, so slots and page also work on SpeakerDetailActivity.
     */
    private val Activity.pager: ViewPager get() = findViewById(R.id.schedule_pager) ?: findViewById(R.id.speakers_view_pager)

    /** Waits for the pager, then gives its page titles. */
    private fun Activity.slots(): List<String> {
        // The adapter is null while a screen loads; the refresh test sees it null right after the
        // menu click.
        until { pager.adapter != null }
        return pager.adapter!!.run { (0 until count).map { getPageTitle(it).toString() } }
    }

    private fun Activity.page(position: Int): View {
        pager.currentItem = position
        until { pager.childCount > 0 }
        // Once the pager has laid out pages, instantiateItem on a FragmentStatePagerAdapter hands
        // back the fragment it already holds for that position instead of a new one, so its view
        // is the page on screen.
        return ((pager.adapter as FragmentStatePagerAdapter).instantiateItem(pager, position) as Fragment).view!!
    }

    /** The session cards on a page of the day's slots, once laid out. */
    private fun Activity.cards(position: Int): List<View> {
        val list = page(position).findViewById<RecyclerView>(R.id.session_list)
        // A RecyclerView only has children for cards it laid out, so this holds only when every
        // card of the slot fits on screen, which is why the class asks for a tall screen.
        until { list.adapter != null && list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * A card's second text is taken as its session title, e.g. Offline-First Android with Room for
     * the first card of the 9:00 AM slot.
     */
    private fun Activity.titles(position: Int) = cards(position).map { texts(it)[1] }

    /**
     * The shadow sends the item straight to the activity's options handling without opening the
     * menu.
     */
    private fun Activity.menu(id: Int) = shadowOf(this).clickMenuItem(id)

    /**
     * Waits until the session table holds exactly twelve rows; with any other count the check is
     * never met.
     */
    private fun stored() = until { io { DatabaseHelper.getInstance(context).sessionDao().allSessions.size } == 12 }

    /**
     * Fetches all accepted sessions with the current user's auth headers and returns
     * IsUserFavorite of the one with that Id; first throws if no session has it.
     */
    private fun apiFavorite(id: Int) = URL(PreferenceStore.getString(RequestManager.API_BASE_URL, "") + "/api3/Session/GetAllAcceptedSessions").openConnection().run {
        UserRepository.getAuthHeaders().forEach { (key, value) -> setRequestProperty(key, value) }
        JSONArray(getInputStream().reader().readText()).let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
                .first { it.getInt("Id") == id }.getBoolean("IsUserFavorite")
    }

    @Test
    fun scheduleShowsTheDaySlotsWithoutOpenSpacesAndItsMenuPicksADayRefreshesAndShowsLicences() {
        val main = start()
        assertEquals(listOf("9:00 AM", "10:30 AM", "1:00 PM"), main.slots())
        assertEquals("Tue - Aug 04", main.supportActionBar!!.title)
        assertEquals(listOf("Offline-First Android with Room", "Pipelines You Can Forget About", "Build a Robot Arm"), main.titles(0))
        assertEquals(listOf("Accessible Design Systems"), main.titles(1))

        // Waits for all sessions to be stored before opening the day picker, whose list must then
        // show both days.
        stored()
        main.menu(R.id.date_selection)
        until { ShadowDialog.getLatestDialog() is AlertDialog }
        val days = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("Tuesday (08/04)", "Wednesday (08/05)"), (0 until days.count).map { days.adapter.getItem(it).toString() })
        // Picks the second day, Wednesday; the title and slots below follow it.
        days.performItemClick(days.adapter.getView(1, null, days), 1, 1)
        assertEquals("Wed - Aug 05", main.supportActionBar!!.title)
        assertEquals(listOf("9:00 AM", "10:30 AM", "2:30 PM"), main.slots())
        assertEquals(listOf("Kotlin Coroutines in Practice"), main.titles(0))

        main.menu(R.id.refresh_selection)
        // Read right after the click: refreshing drops the pager's adapter at once, and the next
        // line waits for the reloaded one to show the same day.
        assertEquals(null, main.pager.adapter)
        assertEquals(listOf("9:00 AM", "10:30 AM", "2:30 PM"), main.slots())

        main.menu(R.id.item_license)
        until { ShadowDialog.getLatestDialog()?.findViewById<WebView>(R.id.web_view) != null }
        val web = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.web_view)
        assertEquals("file:///android_asset/html/oss.html", shadowOf(web).lastLoadedUrl)
        // Opening the asset fails if the page the WebView points at is not packaged; the stream is
        // closed straight away.
        web.context.assets.open("html/oss.html").close()
    }

    @Test
    fun openSpacesListsOnlyOpenSpacesAlsoAfterTheScheduleShowedTheStoredDays() {
        val main = start()
        stored()
        main.drawer(0)
        settle()
        main.drawer(2)
        // The pager can still hold the schedule's adapter just after the drawer switch, so this
        // waits for 10:30 AM as the first slot rather than for any adapter.
        until { main.supportActionBar!!.title == "Tue - Aug 04" && main.pager.adapter?.getPageTitle(0) == "10:30 AM" }
        assertEquals(listOf("10:30 AM"), main.slots())
        assertEquals(listOf("Open Spaces: Testing Stories"), main.titles(0))
    }

    @Test
    fun familySessionsListsFamilyApprovedSessionsFromTheDatabase() {
        val main = start()
        stored()
        main.drawer(1)
        until { main.pager.adapter?.count == 2 }
        assertEquals(listOf("9:00 AM", "1:00 PM"), main.slots())
        assertEquals(listOf("Make a Board Game in an Afternoon"), main.titles(1))
    }

    @Test
    fun favoriteToggledOnACardReachesTheApiAndTheFavoritesListWhereRemovingDropsIt() {
        // Runs before start, so start leaves the skip flag unset.
        login()
        val main = start()
        main.slots()
        val button = main.cards(0)[0].findViewById<TextView>(R.id.schedule_add_favorite)
        stored()
        button.performClick()
        // The click must reach both the local session row and the server; 101 is the session of
        // the first 9:00 AM card.
        until { io { DatabaseHelper.getInstance(context).sessionDao().getSession(101).userFavorite } && apiFavorite(101) }
        // Looks the first card up again, which now offers to remove the favorite.
        assertEquals(context.getString(R.string.remove_favorite), main.cards(0)[0].findViewById<TextView>(R.id.schedule_add_favorite).text.toString())

        main.drawer(3)
        until { main.pager.adapter?.count == 2 }
        // Beside the session just added, the first slot shows Pipelines You Can Forget About,
        // which the user had as a favorite already.
        assertEquals(listOf("Offline-First Android with Room", "Pipelines You Can Forget About"), main.titles(0))
        main.cards(0)[1].findViewById<View>(R.id.schedule_add_favorite).performClick()
        // Removing drops the card from the list and the flag on the server for session 102.
        until { main.titles(0) == listOf("Offline-First Android with Room") && !apiFavorite(102) }
    }

    @Test
    fun favoritesAskedForBeforeLoginListTheApiFavoritesAfterItAndALaterResumeKeepsTheShownScreen() {
        UserRepository.getInstance().setSkipLogin()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.slots()
        main.drawer(3)
        // Choosing favorites without a login starts LoginActivity for a result; the intent is kept
        // so the result can be routed back to that request.
        val asked = shadowOf(main).nextStartedActivityForResult
        // Paused as while another activity is in front, so the result arrives before resume, as on
        // a device.
        controller.pause()
        val login = Robolectric.buildActivity(LoginActivity::class.java, asked.intent).setup().get()
        login.findViewById<EditText>(R.id.login_username).setText(MAYA)
        login.findViewById<EditText>(R.id.login_password).setText("Campfire-2026")
        login.findViewById<View>(R.id.login_button).performClick()
        until { login.isFinishing }
        // Hands main the login activity's result code for that request, with no data intent.
        shadowOf(main).receiveResult(asked.intent, shadowOf(login).resultCode, null)
        controller.resume()
        assertEquals(listOf("9:00 AM", "1:00 PM"), main.slots())
        assertEquals(listOf("Pipelines You Can Forget About"), main.titles(0))

        main.drawer(0)
        controller.pause().resume()
        settle()
        // After switching back to the schedule, a pause and resume must leave the schedule
        // fragment in the main content rather than reopen favorites.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_content) is ScheduleFragment)
    }

    @Test
    fun sessionDetailShowsTheSessionAndOpensItsSpeakersAndRoom() {
        val main = start()
        main.slots()
        main.cards(0)[0].findViewById<View>(R.id.schedule_learn_more).performClick()
        // Robolectric records the Learn more intent instead of starting the activity, so the test
        // builds SessionDetailActivity from it itself.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(SessionDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(SessionDetailActivity::class.java, open).setup().get()
        // Waits until the room name shows before checking title and speaker.
        until { texts(detail.window.decorView).contains("Crown Palm") }
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Offline-First Android with Room", "Nadia Ferreira")))
        detail.findViewById<View>(R.id.speaker_name).performClick()
        shadowOf(detail).nextStartedActivity.run {
            assertEquals(SpeakerDetailActivity::class.java.name, component!!.className)
            // The speaker screen gets the session id, 101, not a speaker id.
            assertEquals(101, getIntExtra("SessionId", 0))
        }
        detail.findViewById<View>(R.id.session_room_text).performClick()
        shadowOf(detail).nextStartedActivity.run {
            assertEquals(MapDetailActivity::class.java.name, component!!.className)
            assertEquals("Crown Palm", getStringExtra("MapRoom"))
        }
    }

    @Test
    fun speakersOfASessionArePagesWithTheirDetails() {
        // Opens the speaker pages directly for session 110, without MainActivity.
        val intent = Intent(context, SpeakerDetailActivity::class.java).putExtra("SessionId", 110)
        val speakers = Robolectric.buildActivity(SpeakerDetailActivity::class.java, intent).setup().get()
        assertEquals(listOf("Ivy Tanaka", "Lena Brandt"), speakers.slots())
        // Page 1 is shown before page 0, so going back to an earlier page is checked too.
        assertTrue(texts(speakers.page(1)).contains("Lena Brandt"))
        assertTrue(texts(speakers.page(0)).contains("Ivy Tanaka"))
    }
}
