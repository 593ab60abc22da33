/*
 * Lists family sessions on top of ListingsAbstractFragment. It logs an Answers content view when
 * created, sends every schedule request to loadFamilySessions, and reports FamilySessions as its
 * data source.
 */
package com.eltero.fragments

import android.os.Bundle
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.data.ScheduleRepository
import com.eltero.fragments.ScheduleSource.DataSourceType

class FamilySessionsFragment : ListingsAbstractFragment() {

    companion object {
        private val TAG = FamilySessionsFragment::class.java.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Family Sessions"))
    }

    /**
     * A null listener falls back to this fragment, which is also the listener refreshSchedule
     * always uses.
     */
    override fun requestSchedule(listener: ScheduleRepository.ScheduleListener?) {
        val repo = ScheduleRepository.getInstance()
        if (listener != null) {
            repo.loadFamilySessions(listener, context)
        } else {
            repo.loadFamilySessions(this, context)
        }
    }

    override fun refreshSchedule() {
        val repo = ScheduleRepository.getInstance()
        repo.loadFamilySessions(this, context)
    }

    override val dataSource: DataSourceType get() {
        return DataSourceType.FamilySessions
    }
}
