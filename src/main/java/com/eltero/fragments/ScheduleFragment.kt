package com.eltero.fragments

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.data.ScheduleRepository
import com.eltero.model.Day

class ScheduleFragment : ListingsAbstractFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Schedule"))
    }

    override fun requestSchedule(listener: ScheduleRepository.ScheduleListener?) {
        // A null listener falls back to this fragment, which then receives onSchedulesLoaded.
        ScheduleRepository.getInstance().loadSchedules(listener ?: this, context!!)
    }

    override fun refreshSchedule() {
        ScheduleRepository.getInstance().fetchSchedules(this, context!!)
    }
    override val dataSource: ScheduleSource.DataSourceType get() {
        return ScheduleSource.DataSourceType.Schedule
    }


    /**
     * Sessions are removed in place before the base class displays them, so the Day objects passed
     * in are changed. The match on primaryCategory is exact and case-sensitive. Slots left without
     * sessions are kept.
     */
    override fun onSchedulesLoaded(dailySchedules: List<Day>) {
        dailySchedules.forEach { daily ->
            daily.slots.forEach { slot ->
                run {
                    // Open Spaces sessions are not listed in the schedule
                    slot.sessions.run { this.removeAll { it.primaryCategory == "Open Spaces" } }
                }
            }
        }
        super.onSchedulesLoaded(dailySchedules)

    }

    companion object {
        private val TAG5 = "com.eltero.c.i"
    }
}
