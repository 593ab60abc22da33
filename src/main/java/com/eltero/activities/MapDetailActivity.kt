/*
 * Shows the map for a single room named by the "MapRoom" extra. It sets up the toolbar with an up
 * button, puts a MapFragment built for that room into R.id.container, and logs a content view with
 * the room as the content id. The up button finishes this activity.
 */
package com.eltero.activities

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.AppResourceIds
import com.eltero.camper.R
import com.eltero.fragments.MapFragment

class MapDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_detail)

        val toolbar = findViewById(AppResourceIds.ViewIds.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.map)

        // The extra is required: showMapFragment takes a non-null String, so a launch without
        // "MapRoom" fails at that call.
        val room = intent.getStringExtra("MapRoom")

        showMapFragment(room)
        val analytics = Answers.getInstance()
        val event = ContentViewEvent()
                .putContentName("MapDetailActivity").putContentId(room)
        analytics.logContentView(event)
    }

    private fun showMapFragment(room: String) {
        val mapFragment = MapFragment.newInstance(room)
        val fragmentManager = supportFragmentManager
        // Using replace means the container holds just this one map fragment, registered under
        // MapFragment.tag.
        fragmentManager.beginTransaction().replace(R.id.container, mapFragment, MapFragment.tag).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Up finishes this activity, returning to whichever screen started it rather than to a
        // fixed parent.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    companion object {
        private val TAG_NAME = "com.eltero.activities.MapDetailActivity"
    }
}
