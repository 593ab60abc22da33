/*
 * Drives whole screens in Robolectric against the ApiTest server: the main activity's drawer, the
 * speaker and sponsor lists, profile screens, the map and contacts. Helpers wait by advancing the
 * main looper in 50 ms frames until a view, fragment or row count appears. They tap list rows
 * through their view holders and read the next activity started on the application to check
 * browser and dialer intents. rxErrors installs a global RxJava error handler around a block, so
 * errors delivered after a screen is gone come back as a list the test expects to be empty.
 */
package com.eltero.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.eltero.activities.EditProfileActivity
import com.eltero.activities.MainActivity
import com.eltero.activities.MapDetailActivity
import com.eltero.activities.UserProfileActivity
import com.eltero.camper.R
import com.eltero.data.ApiTest
import com.eltero.data.ContactRepository
import com.eltero.data.UserRepository
import com.eltero.navigation.ProfileItemListAdapter
import com.eltero.util.PreferenceStore
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class InfoScreensTest : ApiTest() {

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned activity is laid
     * out and showing.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(context, type)) =
            Robolectric.buildActivity(type, intent).setup().get()

    private fun main(): MainActivity = start(MainActivity::class.java)

    /** Lets the window lay out, as a frame would. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun <T> awaitValue(get: () -> T?): T {
        var value: T? = null
        // Each poll advances the looper 50 ms before reading, so delayed posts and layouts run;
        // the loop ends at the first non-null value.
        await { frame(); value = get(); value != null }
        return value!!
    }

    private fun MainActivity.drawer(position: Int) {
        val list = findViewById<ListView>(R.id.left_drawer_list)
        // Builds the row view and hands it to performItemClick, which calls the list's click
        // listener as a tap would; the position doubles as the row id.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    /**
     * Defaults to the main content container; the profile and map screens host their fragment in
     * R.id.container instead.
     */
    private fun FragmentActivity.shown(id: Int = R.id.main_content) = supportFragmentManager.findFragmentById(id)

    /** Waits for [rows] rows in the list and taps the view [id] of row [position]. */
    private fun RecyclerView.tap(rows: Int, position: Int, id: Int = R.id.constraint_layout) =
            awaitValue { findViewHolderForAdapterPosition(position)?.takeIf { adapter!!.itemCount == rows } }
                    .itemView.findViewById<View>(id).performClick()

    /**
     * Takes the next started activity from the application shadow, fails unless it is ACTION_VIEW,
     * and returns its data URI; each call consumes one launch.
     */
    private fun browsed() = shadowOf(context as android.app.Application).nextStartedActivity.apply {
        assertEquals(Intent.ACTION_VIEW, action)
    }.data.toString()

    /** Taps the action bar item [id] once the screen has put it there. */
    private fun Activity.tapMenu(id: Int) = findViewById<Toolbar>(R.id.toolbar).menu.let { menu ->
        awaitValue { menu.findItem(id) }.also { menu.performIdentifierAction(id, 0) }
    }

    /**
     * The view itself, then all its descendants depth first.
     */
    private fun View.all(): List<View> =
            listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /**
     * Every TextView text in the tree, including buttons and edit fields.
     */
    private fun View.texts() = all().filterIsInstance<TextView>().map { it.text.toString() }

    /** What RxJava reports as undeliverable while [run] runs: on a phone, each one is a crash. */
    private fun rxErrors(run: () -> Unit): List<Throwable> {
        val errors = mutableListOf<Throwable>()
        // Replaces the global handler, so undeliverable errors are collected instead of thrown on
        // whatever thread received them.
        RxJavaPlugins.setErrorHandler { errors += it }
        try {
            run()
        } finally {
            // Both plugin sets are reset even if run throws, so a scheduler override cannot leak
            // into the next test.
            RxJavaPlugins.reset()
            RxAndroidPlugins.reset()
        }
        return errors
    }

    /** Opens the speaker list of a new main screen, once all five speakers are listed. */
    private fun speakers(activity: MainActivity): RecyclerView {
        // The drawer row at position 4 must open SpeakerListFragment.
        activity.drawer(4)
        val list = awaitValue { activity.shown() as? SpeakerListFragment }.view!!.findViewById<RecyclerView>(R.id.speaker_recycler_view)
        // Five is the full speaker list, so nothing is tapped until the list is complete.
        await { list.adapter!!.itemCount == 5 }
        return list
    }

    private fun speaker(query: String): SpeakerDetailFragment {
        val activity = main()
        val list = speakers(activity)
        (activity.tapMenu(R.id.menu_search_speakers).actionView as SearchView).setQuery(query, false)
        // The search must narrow the list to exactly one row, which is then tapped.
        list.tap(1, 0)
        return awaitValue { activity.shown() as? SpeakerDetailFragment }
    }

    @Test
    fun speakerListIsSearchedAndASpeakerOpensWithLinks() {
        UserRepository.getInstance().setSkipLogin()
        val detail = speaker("tanaka")
        assertTrue("Ivy Tanaka" in detail.view!!.texts())
        // The fragment's binding exposes the website button, which must launch the speaker's site.
        detail.binding.websiteButton.performClick()
        assertEquals("https://ivytanaka.example", browsed())
        detail.view!!.findViewById<View>(R.id.speaker_twitter).performClick()
        assertEquals("https://www.twitter.com/ivyplays", browsed())

        // The second speaker's website button must start no activity at all.
        speaker("okonkwo").binding.websiteButton.performClick()
        assertNull(shadowOf(context as android.app.Application).nextStartedActivity)
    }

    @Test
    fun closingTheSpeakerListBeforeASpeakerOpensBreaksNothing() {
        UserRepository.getInstance().setSkipLogin()
        // The controller is kept so the activity can be torn down mid-flow.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = speakers(controller.get())
        assertEquals(emptyList<Throwable>(), rxErrors {
            // Taps a speaker and destroys the activity at once; any result arriving afterwards
            // must not raise an undeliverable RxJava error.
            list.tap(5, 0)
            controller.pause().stop().destroy()
            settle()
        })
    }

    @Test
    fun aShownScreenIsKeptWhenTheActivityIsRecreated() {
        UserRepository.getInstance().setSkipLogin()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        speakers(controller.get())
        // recreate saves state, destroys and rebuilds the activity; the restored fragment, not a
        // default one, must be in the container.
        controller.recreate()
        frame()
        assertTrue(controller.get().shown() is SpeakerListFragment)
    }

    @Test
    fun aProfileArrivingAfterItsScreenIsSavedOrClosedBreaksNothing() {
        login()
        // Results for the main thread are held until both screens are past the point
        val held = TestScheduler()
        // Work posted to AndroidSchedulers.mainThread waits on the TestScheduler until
        // triggerActions releases it.
        RxAndroidPlugins.setMainThreadSchedulerHandler { held }
        assertEquals(emptyList<Throwable>(), rxErrors {
            // The main screen is fully destroyed before any held result is released.
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
            // The profile activity is paused with its state saved but not destroyed; after
            // saveInstanceState a plain fragment commit throws IllegalStateException, which a late
            // result must not trigger.
            val mine = Robolectric.buildActivity(UserProfileActivity::class.java).setup().pause().saveInstanceState(Bundle()).get()
            // Waits until the background fetch has written the profile to preferences.
            await { PreferenceStore.getString("user_profile", "").isNotEmpty() }
            settle()
            held.triggerActions()
            // Restores normal main-thread delivery so the fragment can finally appear.
            RxAndroidPlugins.reset()
            awaitValue<ViewProfileFragment> { mine.shown(R.id.container) as? ViewProfileFragment }
        })
    }

    @Test
    fun mapMovesTheMarkerToTheNamedRoom() {
        val activity = start(MapDetailActivity::class.java, Intent(context, MapDetailActivity::class.java).putExtra("MapRoom", "acacia"))
        val map = awaitValue { activity.shown(R.id.container)?.view?.findViewById<View>(R.id.map) } as android.widget.ImageView
        val marker = map.drawable as LayerDrawable
        val density = android.content.res.Resources.getSystem().displayMetrics.density
        // The marker is layer 1 of the map drawable; its insets are pixels, so the expected
        // positions are scaled by the system density and truncated by toInt.
        assertEquals((128 * density).toInt(), marker.getLayerInsetLeft(1))
        assertEquals((1319 * density).toInt(), marker.getLayerInsetTop(1))
    }

    @Test
    fun sponsorsArePagedByLevelAndALinkOpensTheBrowser() {
        UserRepository.getInstance().setSkipLogin()
        val activity = main()
        // The drawer row at position 6 must open the sponsors screen.
        activity.drawer(6)
        // Waits for both the pager and its adapter, either of which can appear after the fragment
        // itself.
        val pager = awaitValue { activity.shown()?.view?.findViewById<ViewPager>(R.id.sponsors)?.takeIf { it.adapter != null } }
        val adapter = pager.adapter!!
        // One page per level, titled in level order.
        assertEquals(listOf("Pioneer", "Explorer", "Scout", "Patron", "Media"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        val level = awaitValue { pager.findViewById<RecyclerView>(R.id.sponsor_list) }
        // The first level's list must hold two rows; tapping the first row's website view must
        // open that sponsor's site.
        level.tap(2, 0, R.id.sponsor_website)
        assertEquals("https://gulfwind.example", browsed())
    }

    @Test
    fun myProfileIsRenderedAndItsSocialLinksSheetOpensAndBothSurviveRecreation() {
        login()
        val controller = Robolectric.buildActivity(UserProfileActivity::class.java).setup()
        val activity = controller.get()
        val profile = awaitValue { activity.shown(R.id.container) as? ViewProfileFragment }
        // The collapsing toolbar shows the profile's full name once it has loaded.
        assertEquals("Maya Okafor", activity.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title)
        await { frame(); "maya@okafor.example" in profile.view!!.texts() }

        activity.findViewById<View>(R.id.fab).performClick()
        // The fab must add the bottom sheet under its TAG; waiting for its dialog to show ensures
        // the grid exists before it is tapped.
        val sheet = awaitValue { activity.supportFragmentManager.findFragmentByTag(SocialMediaBottomSheet.TAG) as? SocialMediaBottomSheet }
        await { frame(); sheet.dialog?.isShowing == true }
        sheet.view!!.findViewById<RecyclerView>(R.id.social_media_grid_recycler_view).tap(4, 0)
        assertEquals("https://www.twitter.com/mayabuilds", browsed())

        // After recreation the sheet is restored under its tag, and the profile fragment must
        // appear again.
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.findFragmentByTag(SocialMediaBottomSheet.TAG) is SocialMediaBottomSheet)
        awaitValue { controller.get().shown(R.id.container) as? ViewProfileFragment }
    }

    @Test
    fun profileRowsShowEachLabelOverItsValueAndDialTheShownNumber() {
        val contact = """{"FirstName": "Ana", "LastName": "Silva", "PhoneNumber": "555-0100", "PublicPhone": "555-0199",
            "Biography": "Paints murals.", "SharedContactId": 7}"""
        // The profile comes as JSON in the user_profile extra instead of from a login.
        val activity = start(UserProfileActivity::class.java, Intent(context, UserProfileActivity::class.java).putExtra("user_profile", contact))
        val rows = awaitValue { activity.shown(R.id.container)?.view?.findViewById<RecyclerView>(R.id.view_profile_recycler_view) }
        val phone = awaitValue { rows.findViewHolderForAdapterPosition(0) }.itemView
        // The phone row must show the label Mobile as header and the PublicPhone number, not
        // PhoneNumber, beneath it.
        assertEquals(listOf("Mobile", "555-0199"), listOf(R.id.profile_item_header_text, R.id.profile_item_subhead_text)
                .map { phone.findViewById<TextView>(it).text.toString() })
        assertTrue("Paints murals." in rows.texts())

        // A row that hid its header for the biography shows it again for the phone
        val adapter = rows.adapter as ProfileItemListAdapter
        // A holder created with view type 0 and bound first to row 1 and then to row 0 reproduces
        // recycling, so rebinding must undo the visibility row 1 set.
        val recycled = adapter.createViewHolder(rows, 0)
        adapter.bindViewHolder(recycled, 1)
        adapter.bindViewHolder(recycled, 0)
        assertEquals(View.VISIBLE, recycled.itemView.findViewById<View>(R.id.profile_item_header_text).visibility)

        // Three rows in all; tapping the phone row must start a tel: intent for the shown public
        // number.
        rows.tap(3, 0)
        assertEquals("tel:555-0199", shadowOf(context as android.app.Application).nextStartedActivity.data.toString())
    }

    @Test
    fun editProfileMarksAnInvalidEmailAndSavesAValidOne() {
        login()
        val mine = start(UserProfileActivity::class.java)
        awaitValue { mine.shown(R.id.container) }
        mine.tapMenu(R.id.menu_edit_profile)
        // The edit menu item starts EditProfileActivity; that intent is taken from the profile
        // activity's shadow and used to start it.
        val activity = start(EditProfileActivity::class.java, shadowOf(mine).nextStartedActivity)
        val email = activity.findViewById<EditText>(R.id.email_address_edittext)
        // Forces a server fetch and returns the public email and company as stored there.
        fun saved() = await(UserRepository.getInstance().getUserProfile(context, true)).run { listOf(publicEmail, company) }
        activity.findViewById<EditText>(R.id.company_edittext).setText("Lakeside Labs")
        email.setText("maya at camp")
        activity.findViewById<View>(R.id.save_profile_button).performClick()
        // Lets any save that did start run to completion, so unchanged values prove the invalid
        // email blocked the whole save, company included.
        settle()
        assertEquals("Invalid Email Address", email.error)
        assertEquals(listOf("maya@okafor.example", "Palmetto Labs"), saved())

        email.setText("maya@camp.example")
        activity.findViewById<View>(R.id.save_profile_button).performClick()
        // A valid save finishes the activity; only after that are the new values read back from
        // the server.
        await { activity.isFinishing }
        assertEquals(listOf("maya@camp.example", "Lakeside Labs"), saved())
    }

    @Test
    fun leavingContactsBeforeTheyLoadBreaksNothing() {
        login()
        val main = main()
        val share = main.findViewById<View>(R.id.share_contact_text)
        await { frame(); share.visibility == View.VISIBLE }
        assertEquals(emptyList<Throwable>(), rxErrors {
            // Opens contacts and then switches straight to drawer row 0, so the contact list is
            // replaced while its request may still be running.
            share.performClick()
            main.supportFragmentManager.executePendingTransactions()
            main.drawer(0)
            main.supportFragmentManager.executePendingTransactions()
            // Two settles give the request and any main-thread delivery after it time to finish
            // inside rxErrors.
            settle()
            settle()
        })
    }

    @Test
    fun contactsAreListedOpenedCommentedAndDeleted() {
        login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val share = main.get().findViewById<View>(R.id.share_contact_text)
        await { frame(); share.visibility == View.VISIBLE }
        share.performClick()
        // The contact list uses the speaker_recycler_view id for its RecyclerView.
        val list = awaitValue { main.get().shown() as? ContactListFragment }.view!!.findViewById<RecyclerView>(R.id.speaker_recycler_view)
        // Taps the first of two contacts, pauses and stops the main screen as a real launch would,
        // starts the profile from the resulting intent, and waits until the given memo is shown.
        fun open(memo: String): UserProfileActivity {
            list.tap(2, 0)
            main.pause().stop()
            val contact = start(UserProfileActivity::class.java, shadowOf(main.get()).nextStartedActivity)
            await { frame(); contact.shown(R.id.container)?.view?.texts()?.contains(memo) == true }
            assertEquals("Priya Ramaswamy", contact.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title)
            return contact
        }

        val first = open("Talked about test flakiness at lunch")
        val rows = first.findViewById<RecyclerView>(R.id.view_profile_recycler_view)
        // The last row is the comment row; tapping it must open an AlertDialog holding a single
        // EditText.
        rows.tap(rows.adapter!!.itemCount, rows.adapter!!.itemCount - 1)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.all().filterIsInstance<EditText>().single().setText("Knows every trail")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The toast confirms the comment was saved before the dialog is opened again.
        await { ShadowToast.getTextOfLatestToast() == "Successfully saved comment." }
        rows.tap(rows.adapter!!.itemCount, rows.adapter!!.itemCount - 1)
        // The reopened dialog must be prefilled with the saved comment.
        assertEquals("Knows every trail", (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.all()
                .filterIsInstance<EditText>().single().text.toString())
        first.finish()
        var reloaded = false
        // onChanged fires when the adapter reports a full data change, which marks the reload
        // after returning.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { reloaded = true }
        })
        // Restarting and resuming the main screen must reload the contact list.
        main.restart().resume()
        await { reloaded }

        // The reopened contact must now show the updated memo.
        val second = open("Knows every trail")
        second.tapMenu(R.id.menu_delete_contact)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the delete finishes the profile screen; the server must then list only the
        // remaining contact.
        await { second.isFinishing }
        assertEquals(listOf("Jonah"), await(ContactRepository.getInstance().getContacts(context)).map { it.firstName })
    }
}
