/*
 * Builds the page for one time slot of one day. It maps this enum to
 * SessionListFragment.DataSource by constant name, so both enums must keep identical names or
 * valueOf throws IllegalArgumentException.
 */
package com.eltero.fragments

/**
 * Names where a listing's sessions come from and makes the page for one of its time slots.
 */
object ScheduleSource {
    enum class DataSourceType { Schedule, OpenSpaces, Favorites, FamilySessions }

    fun getSessionsListFragment(dateMillis: Long, position: Int, dataSource: DataSourceType) =
            SessionListFragment.newInstance(dateMillis, position, SessionListFragment.DataSource.valueOf(dataSource.name))
}
