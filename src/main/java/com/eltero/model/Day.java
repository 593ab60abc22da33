/*
 * Holds one date and the TimeSlots added to it in call order; getSlots returns the live list, so
 * changes made through it alter this Day.
 */
package com.eltero.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Day {

    private Date  date;
    private List<TimeSlot> slots;

    public Day(Date date) {
        this.date = date;
        slots = new ArrayList<>();
    }

    public Date getDate() {
        return date;
    }

    public List<TimeSlot> getSlots() {
        return slots;
    }

    public void addSlot(TimeSlot timeSlot) {
        slots.add(timeSlot);
    }
}
