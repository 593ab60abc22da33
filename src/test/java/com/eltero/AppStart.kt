/*
 * Launches the real MainActivity under Robolectric against a local API server that reads its files
 * from stubs/api. It then polls until the schedule pager's visible page lists sessions, or until
 * 20 seconds pass. Next it prints the toolbar title, drawer entries, slot titles, session titles
 * and any activity started on top, and renders the window to a PNG. The server is stopped in
 * finally, so a failure in any step still frees its port.
 */
package com.eltero

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.eltero.activities.MainActivity
import com.eltero.camper.R
import com.eltero.data.RequestManager
import com.eltero.stub.ApiServer
import com.eltero.util.PreferenceStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The app's start (README "Start"; not a test): runs the API stand-in on loopback, points the app
 * at it, launches MainActivity as Android does, prints what the screen shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class AppStart {

    @Test
    fun start() {
        val server = ApiServer(File("stubs/api"))
        // Port 0 lets the OS choose a free port, and server.port reports the port it chose.
        server.start(0)
        // This is stored before the activity is built, so requests made during setup already go to
        // this server.
        PreferenceStore.putString(RequestManager.API_BASE_URL, "http://127.0.0.1:${server.port}")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val pager = activity.findViewById<ViewPager>(R.id.schedule_pager)
            val end = System.currentTimeMillis() + 20_000
            var list: RecyclerView? = null
            // Each round advances the paused main looper by 20 ms, so posted and delayed work
            // runs. It also sleeps 20 ms of real time so background network threads can deliver.
            // The loop ends once the shown list has a child or the deadline passes.
            while ((list?.childCount ?: 0) == 0 && System.currentTimeMillis() < end) {
                shadowOf(activity.mainLooper).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
                list = shownList(pager)
            }
            // Runs whatever is still queued, so the prints below see settled views.
            ShadowLooper.idleMainLooper()

            println("== Camper start: API stand-in at http://127.0.0.1:${server.port}")
            println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
            val drawer = activity.findViewById<ListView>(R.id.left_drawer_list).adapter
            println("Drawer: " + (0 until drawer.count).joinToString(" | ") { drawer.getItem(it).toString() })
            // Lists every slot title. If the pager never got an adapter, the line reads "none".
            val slots = pager.adapter?.let { a -> (0 until a.count).map { a.getPageTitle(it) } }
            println("Slots of the day: " + (slots?.joinToString(" | ") ?: "none"))
            println("Shown slot: " + pager.adapter?.getPageTitle(pager.currentItem))
            for (i in 0 until (list?.childCount ?: 0)) {
                // Expects each row to wrap its card in one ViewGroup, with the title as the card's
                // second child; any other row layout throws ClassCastException here.
                val card = (list!!.getChildAt(i) as ViewGroup).getChildAt(0) as ViewGroup
                println("  Session: " + (card.getChildAt(1) as TextView).text)
            }
            shadowOf(activity).nextStartedActivity?.let { println("Opened on top: " + it.component?.shortClassName) }

            val decor = activity.window.decorView
            // Uses the decor view's laid-out size. Native graphics mode makes draw produce real
            // pixels for the PNG.
            val bmp = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bmp))
            val png = File("target/camper-start.png")
            // Creates the target directory if it is missing. PNG is lossless, so the quality
            // argument of 100 does not change the output.
            png.parentFile.mkdirs()
            png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Saved: " + png.path)
        } finally {
            server.stop()
        }
    }

    /** The RecyclerView of the pager's current page, as laid out on screen. */
    private fun shownList(pager: ViewPager?): RecyclerView? {
        // With no adapter there are no pages yet, so the polling loop keeps waiting.
        if (pager?.adapter == null) return null
        for (i in 0 until pager.childCount) {
            val page = pager.getChildAt(i) as? RecyclerView ?: continue
            // A ViewPager keeps neighbouring pages as children. The shown page is the child whose
            // left edge equals the pager's scroll offset, e.g. with pages 1080 px wide the second
            // page has left 1080 and is shown when scrollX is 1080.
            if (page.left == pager.scrollX) return page
        }
        return null
    }
}
