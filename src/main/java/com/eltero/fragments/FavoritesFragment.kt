/*
 * Shows favorite sessions in the shared pager layout, loading them through ScheduleRepository and
 * choosing which day to display. The base class calls requestSchedule once the activity is
 * created, and the repository answers through onSchedulesLoaded. That method picks today or the
 * remembered date and then builds a pager adapter or refreshes the existing one. The refresh menu
 * action in the base class clears the adapter and routes here to refreshSchedule.
 */
package com.eltero.fragments

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository
import com.eltero.data.ScheduleRepository.ScheduleListener
import com.eltero.fragments.ScheduleSource.DataSourceType
import com.eltero.model.Day
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Looks the pager up in the fragment's view on every read; the view must already exist or the !!
 * throws.
 */
private val android.support.v4.app.Fragment.schedule_pager: ViewPager get() = view!!.findViewById(R.id.schedule_pager)

class FavoritesFragment : ListingsAbstractFragment() {



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Answers.getInstance().logContentView(ContentViewEvent().putContentName("Favorites"))
        setEmptyText(R.string.no_favorites)
    }

    // Unlike the base version, this hides the progress bar before checking the view, keeps an
    // existing adapter and only calls notifyDataSetChanged on it, and never scrolls to the current
    // time slot.
    override fun onSchedulesLoaded(dailySchedules: List<Day>) {

        setProgressVisibility(View.GONE)

        if (view == null) return

        if (dailySchedules.isEmpty()) {
            setNoScheduleVisibility(View.VISIBLE)
        } else {
            setNoScheduleVisibility(View.GONE)

            setSchedules(dailySchedules)
            if (scheduleDate == null) {
                if (schedule_pager is ViewPager) {
                    val today = Date()
                    // Finds the first day whose calendar day equals today's; with no match, index
                    // falls back to 0, the first day in list order.
                    var index = 0
                    var todayFound = false
                    for (schedule in dailySchedules) {
                        val sdf = SimpleDateFormat("yyyyMMdd")

                        if (sdf.format(today) == sdf.format(schedule.date)) {
                            todayFound = true
                            break
                        }
                        index++
                    }
                    if (!todayFound) index = 0
                    setScheduleDate(dailySchedules[index].date)

                    if(schedule_pager.adapter == null){
                        pagerAdapter = SchedulePagerAdapter(childFragmentManager,
                                dailySchedules[index],
                                dataSource)
                        schedule_pager.adapter = pagerAdapter
                    } else {
                        schedule_pager.adapter!!.notifyDataSetChanged()
                    }
                }
            } else {
                // Only a day whose date equals the saved date to the millisecond gets an adapter;
                // if none matches, the pager keeps whatever adapter it had and only the title is
                // reset.
                for (schedule in dailySchedules) {
                    if (this.scheduleDate == schedule.date
                            && schedule_pager is ViewPager) {

                        if(schedule_pager.adapter == null){
                            pagerAdapter = SchedulePagerAdapter(childFragmentManager,
                                    schedule,
                                    dataSource)
                            schedule_pager.adapter = pagerAdapter
                        } else {
                            schedule_pager.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
                setScheduleDate(scheduleDate!!)
            }
        }
    }

    // A null listener makes this fragment receive the result; showDateSelectionDialog passes its
    // own listener instead.
    override fun requestSchedule(listener: ScheduleListener?) {
        ScheduleRepository.getInstance()
                .loadFavoriteSessions((listener ?: this), context!!)
    }

    override val dataSource: DataSourceType
        get() = DataSourceType.Favorites

    override fun refreshSchedule() {
        ScheduleRepository.getInstance()
                .refreshFavoriteSchedules(this, context!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = FavoritesFragment::class.java.name
    }
}
