/*
 * Shows the speakers of one session in a swipeable pager. onCreate reads a session id from the
 * launching intent, asks the schedule repository to load the schedules, finds that session among
 * the loaded days, and hands its speakers to a pager adapter. The toolbar's up button closes the
 * screen.
 */
package com.eltero.activities

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.PagerTitleStrip
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository
import com.eltero.model.Day
import com.eltero.model.Speaker
import com.eltero.navigation.SectionPagerAdapter
private val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
private val Activity.speakers_view_pager: ViewPager get() = findViewById(R.id.speakers_view_pager)
private val Activity.speaker_title_strip: PagerTitleStrip get() = findViewById(R.id.speaker_title_strip)

class SpeakerDetailActivity : AppCompatActivity() {
    companion object {
        private val TAG = SpeakerDetailActivity::class.java.name
    }

    private var speakers: Array<Speaker>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speaker_detail)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.speaker_detail)
        // The extra defaults to -1 when it is missing, and only ids above zero start a load, so a
        // missing or zero id leaves the pager without an adapter.
        val sessionId = intent.getIntExtra("SessionId", -1)

        if (sessionId > 0) {
            val repo = ScheduleRepository.getInstance()
            repo.loadSchedules(object : ScheduleRepository.ScheduleListener {
                override fun onSchedulesLoaded(dailySchedules: List<Day>) {
                    val session = ScheduleRepository.findSessionInSchedules(sessionId, dailySchedules)
                    // The session must be present in the loaded days, because the !! throws when
                    // the lookup returns null.
                    speakers = session!!.speakers
                    speakers_view_pager.adapter = SectionPagerAdapter(supportFragmentManager, speakers)
                    // With a single speaker there is no other page to title, so the strip is
                    // removed from the layout rather than just hidden.
                    if (speakers!!.size == 1) {
                        speaker_title_strip.visibility = View.GONE
                    }
                }
            }, this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // This is the up arrow enabled in onCreate.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
