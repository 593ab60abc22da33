/*
 * Base fragment for day-by-day session listings: a pager whose pages are the time slots of one
 * Day, with the activity title naming that day. Subclasses supply the data source and how
 * schedules are requested and refreshed. requestSchedule runs once the activity is created, and
 * the loaded days come back through onSchedulesLoaded, which picks the day, builds a
 * SchedulePagerAdapter and scrolls to the current slot. The chosen date lives in scheduleDate: it
 * is seeded from the arguments or saved state, saved on recreation, and changed by the date
 * dialog.
 */
package com.eltero.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.eltero.camper.R
import com.eltero.data.ScheduleRepository.ScheduleListener
import com.eltero.fragments.ScheduleSource.DataSourceType
import com.eltero.model.Day
import io.util.extensions.hide
import io.util.extensions.inflate
import io.util.extensions.show
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

abstract class ListingsAbstractFragment : Fragment(), ScheduleListener {

    /**
     * Date of the day shown; while it is null, onSchedulesLoaded picks today's day or the first
     * one.
     */
    protected var scheduleDate: Date? = null
        private set
    /**
     * Adapter last put on the pager; scrollToCurrentTimeSlot reads its schedule and throws if it
     * is null.
     */
    protected var pagerAdapter: SchedulePagerAdapter? = null
    private var schedules : List<Day>? = null
    /**
     * Text shown when no days load; subclasses replace it through setEmptyText in onCreate.
     */
    private var emptyTextRes = R.string.no_data_available

    protected abstract val dataSource: DataSourceType
    protected abstract fun requestSchedule(listener: ScheduleListener?)
    protected abstract fun refreshSchedule()

    protected fun setEmptyText(@StringRes text : Int) {
        emptyTextRes = text
    }

    protected fun setSchedules(dailySchedules: List<Day>) {
        schedules = dailySchedules
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A date passed in arguments is the first one shown. After recreation the saved state
        // holds the date shown last, which may have been picked later.
        if (savedInstanceState == null && arguments != null && arguments!!.containsKey("schedule_date")) {
            val ms = arguments!!.getLong("schedule_date")
            scheduleDate = Date(ms)
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("schedule_date")) {
                val ms = savedInstanceState.getLong("schedule_date")
                scheduleDate = Date(ms)
            }
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needs a non-null container, or the !! throws.
        return container!!.inflate(R.layout.fragment_sessions_pages_container)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A null listener means the subclass reports back to this fragment's onSchedulesLoaded.
        requestSchedule(null)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context ?: throw RuntimeException("Context must implement INTERFACE")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_schedule, menu)
    }

    override fun onSaveInstanceState(outState: Bundle?) {

        // Stored as epoch millis under the key onCreate reads. With no date nothing is saved, and
        // a recreated fragment then starts with no date rather than the argument's.
        if (scheduleDate != null) {
            val calendar = Calendar.getInstance()
            calendar.time = this.scheduleDate
            outState!!.putLong("schedule_date", calendar.timeInMillis)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.date_selection -> {
                showDateSelectionDialog()
                return true
            }
            R.id.refresh_selection -> {
                // Clearing the adapter drops the old pages before the reload; the progress bar
                // stays visible until the reload completes and onSchedulesLoaded hides it.
                val pager = view!!.findViewById<ViewPager>(R.id.schedule_pager)
                if (pager != null) {
                    pager.adapter = null
                }

                setProgressVisibility(View.VISIBLE)
                setNoScheduleVisibility(View.GONE)

                refreshSchedule()
                return true
            }
            R.id.item_license -> {
                showLicensesDialog()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showLicensesDialog(){
        LicensesDialogFragment.newInstance().show(activity!!.supportFragmentManager, "LicensesDialog")
    }

    /**
     * Shows today's day when scheduleDate is null, falling back to the first day in list order, or
     * else the day whose date equals scheduleDate exactly. Each time, a fresh adapter replaces the
     * pager's and the pager jumps to the current slot.
     */
    override fun onSchedulesLoaded(dailySchedules: List<Day>) {
        Log.d(TAG, "onScheduleReceived(): Schedule Received - Days: " + dailySchedules.size)
        if (view == null) return

        if (dailySchedules.isEmpty()) {
            setProgressVisibility(View.GONE)
            setNoScheduleVisibility(View.VISIBLE)

        } else {
            setNoScheduleVisibility(View.GONE)
            val pager = view!!.findViewById<ViewPager>(R.id.schedule_pager)
            this.schedules = dailySchedules
            if (scheduleDate == null) {
                if (pager is ViewPager) {
                    val today = Date()
                    var index = 0
                    var todayFound = false
                    for (schedule in dailySchedules) {
                        // Comparing yyyyMMdd strings matches by calendar day and ignores the time
                        // of day.
                        val sdf = SimpleDateFormat("yyyyMMdd")
                        if (sdf.format(today) == sdf.format(schedule.date)) {
                            todayFound = true
                            break
                        }
                        index++
                    }
                    if (!todayFound) index = 0

                    setScheduleDate(dailySchedules[index].date)
                    pagerAdapter = SchedulePagerAdapter(childFragmentManager,
                            dailySchedules[index],
                            dataSource)
                    pager.adapter = pagerAdapter
                    scrollToCurrentTimeSlot()
                }
            } else {
                // If no day matches the saved date, the pager keeps its adapter and only the title
                // is reset.
                for (schedule in dailySchedules) {
                    if (this.scheduleDate == schedule.date && pager is ViewPager) {
                        pagerAdapter = SchedulePagerAdapter(childFragmentManager,
                                schedule,
                                dataSource)

                        pager.adapter = pagerAdapter
                        scrollToCurrentTimeSlot()
                    }
                }
                setScheduleDate(scheduleDate!!)
            }
            setProgressVisibility(View.GONE)
        }

    }

    /**
     * Moves the pager to the first slot that started less than ten minutes ago or later. For
     * example, at 10:05 a 9:50 slot counts as past (9:50 plus 10 minutes is 10:00, before 10:05),
     * while a 10:00 slot is chosen. If every slot is past, the pager stays where it is.
     */
    protected fun scrollToCurrentTimeSlot() {
        val currentDate = Date()
        val currentCalendar = Calendar.getInstance()
        currentCalendar.time = currentDate

        val schedule = pagerAdapter!!.schedule
        var index = 0
        for (currentTimeSlot in schedule.slots) {
            //check to see if the current time slot is in the past
            val slotCalendar = Calendar.getInstance()
            slotCalendar.time = currentTimeSlot.date

            val slotDate = slotCalendar.timeInMillis + (10 * 60 * 1000)
            if (slotDate < currentCalendar.timeInMillis) {
                index++
                continue
            }

            Log.d(TAG, "Setting new current item for schedule_pager.")
            val pager = view!!.findViewById<ViewPager>(R.id.schedule_pager)
            pager.setCurrentItem(index)

            return
        }
    }

    /**
     * Switches between the empty-state text and the pager; only VISIBLE and GONE are handled, and
     * any other value does nothing.
     */
    protected fun setNoScheduleVisibility(visibility: Int) {
        val noScheduleData = view!!.findViewById<TextView>(R.id.no_schedule_data_text)
        val pager = view!!.findViewById<ViewPager>(R.id.schedule_pager)

        when (visibility) {
            View.VISIBLE -> {
                noScheduleData.show()
                noScheduleData.setText(emptyTextRes)
                pager.hide()
            }
            View.GONE -> {
                noScheduleData.hide()
                pager.show()
            }
        }
    }

    protected fun setProgressVisibility(visibility: Int) {
        // Unlike the other view helpers, this tolerates a missing view or progress bar.
        val view = view
        view?.let {
            val progressBar = it.findViewById<ProgressBar>(R.id.progress_bar)
            progressBar?.visibility = visibility
        }
    }

    /**
     * Every date change goes through here, so the activity title (weekday abbreviation, dash,
     * month and day) stays in step with scheduleDate; an attached activity is required.
     */
    protected fun setScheduleDate(selectedDate: Date) {
        scheduleDate = selectedDate
        val sdf = SimpleDateFormat("EEE - MMM dd")
        activity!!.setTitle(sdf.format(this.scheduleDate))
    }

    protected fun showDateSelectionDialog() {
        // Requests the schedule again with its own listener, so the dialog lists whatever days the
        // subclass's source returns, sorted by date and labelled with the full weekday and MM/dd.
        requestSchedule(object : ScheduleListener {
            override fun onSchedulesLoaded(dailySchedules: List<Day>) {
                val sortedDates = dailySchedules.toMutableList()
                if (sortedDates.size > 1) {
                    sortedDates.sortWith(DateComparator())
                }
                val dates = ArrayList<String>()
                val formatter = SimpleDateFormat("EEEE (MM/dd)")
                for (day in sortedDates) dates.add(formatter.format(day.date))

                val builder = AlertDialog.Builder(activity as Context)
                builder.setTitle(R.string.select_date)
                        .setItems(dates.toTypedArray(),
                                DialogInterface.OnClickListener { _, which ->
                                    setScheduleDate(sortedDates[which].date)
                                    // Choosing a day sets the title and swaps in a new adapter for
                                    // that day, but it does not scroll to the current slot.
                                    pagerAdapter = SchedulePagerAdapter(childFragmentManager,
                                            sortedDates[which],
                                            dataSource)
                                    val pager = view!!.findViewById<ViewPager>(R.id.schedule_pager)
                                    pager.adapter = pagerAdapter
                                })
                val daysDialog = builder.create()
                daysDialog.show()
            }
        })
    }

    /**
     * Pages through one Day's time slots: the page count is the slot count, and each page title is
     * the slot's start time in h:mm a.
     */
    protected inner class SchedulePagerAdapter(fm: FragmentManager,
                                              val schedule: Day,
                                              val dataSource: DataSourceType) : android.support.v4.app.FragmentStatePagerAdapter(fm) {

        override fun getPageTitle(position: Int): CharSequence {
            return formatTimeSlot(position)
        }

        /**
         * Each page asks ScheduleSource for a list fragment keyed by scheduleDate's millis, the
         * slot index and the data source. It reads the outer fragment's scheduleDate, not this
         * adapter's schedule, so the two must agree; with no date it returns null.
         */
        override fun getItem(position: Int): Fragment? {
            if (scheduleDate != null) {
                val calendar = Calendar.getInstance()
                calendar.time = scheduleDate
                return ScheduleSource.getSessionsListFragment(calendar.timeInMillis, position, dataSource)
            }

            return null
        }

        override fun getCount(): Int {
            return schedule.slots.size
        }

        fun formatTimeSlot(position: Int): String {
            val formatter = SimpleDateFormat("h:mm a")
            val currentTimeSlot = schedule.slots[position]
            return formatter.format(currentTimeSlot.date)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val TAG = ListingsAbstractFragment::class.java.name
    }

}
