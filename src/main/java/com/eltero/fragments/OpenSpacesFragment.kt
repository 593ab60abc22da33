/*
 * Open-spaces listing screen built on ListingsAbstractFragment; it hands loads and refreshes to
 * ScheduleRepository and reports its data source as OpenSpaces.
 */
package com.eltero.fragments

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository

class OpenSpacesFragment : ListingsAbstractFragment() {

    /**
     * Uses the given listener, or this fragment when none is passed; refreshes always report back
     * to this fragment.
     */
    override fun requestSchedule(listener: ScheduleRepository.ScheduleListener?) {
        ScheduleRepository.getInstance().loadOpenSpacesSchedules(listener ?: this, context)
    }

    override fun refreshSchedule() {
        ScheduleRepository.getInstance().refreshOpenSpaces(this, this.context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Open Spaces"))

        // Sets the message shown when the open-spaces list is empty.
        setEmptyText(R.string.no_open_spaces)
    }
    override val dataSource: ScheduleSource.DataSourceType get() {
        return ScheduleSource.DataSourceType.OpenSpaces
    }

    companion object {
        private val TAG = OpenSpacesFragment::class.java.name
    }
}
