/*
 * Shows one session's details. It reads the "SessionId" extra and logs a content view for it. For
 * a positive id, it asks ScheduleRepository to load the schedules, looks up the session in the
 * callback and binds it to the layout. The speaker and room buttons get their icons and listeners
 * only inside that callback. The speaker button opens SpeakerDetailActivity with the session id,
 * and the room button opens MapDetailActivity with the session's room.
 */
package com.eltero.activities

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.AppResourceIds
import com.eltero.binding.DetailBinding
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository
import com.eltero.model.Day
import com.eltero.model.Session

/**
 * An activity representing a single Session detail screen.
 */
class SessionDetailActivity : AppCompatActivity() {

    /**
     * Null until the schedule callback assigns the looked-up session; the button listeners read it
     * with !!.
     */
    private var session: Session? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activityBinding = DataBindingUtil.setContentView<DetailBinding>(this, R.layout.activity_session_detail)

        val toolbar = findViewById(AppResourceIds.ViewIds.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.session_detail)

        // A missing extra gives -1. Any id of 0 or less skips loading, leaving the toolbar with an
        // unbound layout and no button listeners.
        val sessionId = intent.getIntExtra("SessionId", -1)
        val analytics = Answers.getInstance()
        val event = ContentViewEvent()
                .putContentName("SessionDetailActivity").putContentId(sessionId.toString())
        // The content view is logged before the id check, so an invalid id is also logged, for
        // example as "-1".
        analytics.logContentView(event)
        if (sessionId > 0) {
            ScheduleRepository.getInstance().loadSchedules(object : ScheduleRepository.ScheduleListener {
                override fun onSchedulesLoaded(dailySchedules: List<Day>) {
                    session = ScheduleRepository.findSessionInSchedules(sessionId, dailySchedules)
                    // The looked-up session is bound as is, so the layout receives whatever
                    // findSessionInSchedules returned for this id.
                    activityBinding.item = session

                    (findViewById(AppResourceIds.ViewIds.speaker_name) as Button).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_speakers, 0, 0, 0)
                    (findViewById(AppResourceIds.ViewIds.session_room_text) as Button).setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_map, 0, 0, 0)

                    (findViewById(AppResourceIds.ViewIds.speaker_name) as Button).setOnClickListener {
                        // session!! requires findSessionInSchedules to have found the id; a tap
                        // after a failed lookup throws.
                        val detailIntent = Intent(this@SessionDetailActivity, SpeakerDetailActivity::class.java)
                        // SpeakerDetailActivity receives the session id, not a speaker id, under
                        // the same "SessionId" key.
                        detailIntent.putExtra("SessionId", session!!.sessionId)
                        startActivity(detailIntent)
                    }

                    (findViewById(AppResourceIds.ViewIds.session_room_text) as Button).setOnClickListener {
                        val detailIntent = Intent(this@SessionDetailActivity, MapDetailActivity::class.java)
                        // MapDetailActivity reads this room from its "MapRoom" extra and passes it
                        // to MapFragment.newInstance.
                        detailIntent.putExtra("MapRoom", session!!.scheduledRoom)
                        startActivity(detailIntent)
                    }

                }
            }, this)
        }
    }

    companion object {
        private val TAG_NAME = "com.eltero.activities.SessionDetailActivity"
    }
}
