/*
 * Orders Day items by date; a non-Day argument fails the cast.
 */
package com.eltero.fragments

import com.eltero.model.Day
import java.util.Comparator

class DateComparator<T> : Comparator<T>{
    override fun compare(o1: T, o2: T)
            = compareValues(((o1 as Day).date), ((o2 as Day).date))
}
