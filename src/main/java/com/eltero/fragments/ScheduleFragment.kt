/*
 * Main schedule listing built on ListingsAbstractFragment; it loads through ScheduleRepository and
 * reports its data source as Schedule.
 */
package com.eltero.fragments

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.data.ScheduleRepository

class ScheduleFragment : ListingsAbstractFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Schedule"))
    }

    /**
     * Falls back to this fragment as the listener when none is given.
     */
    override fun requestSchedule(listener: ScheduleRepository.ScheduleListener?) {
        ScheduleRepository.getInstance().loadSchedules(listener ?: this, context)
    }

    /**
     * Refreshing calls fetchSchedules rather than loadSchedules, and the results always go to this
     * fragment.
     */
    override fun refreshSchedule() {
        ScheduleRepository.getInstance().fetchSchedules(this, context)
    }
    override val dataSource: ScheduleSource.DataSourceType get() {
        return ScheduleSource.DataSourceType.Schedule
    }


    companion object {
        private val TAG = ScheduleFragment::class.java.name
    }
}
