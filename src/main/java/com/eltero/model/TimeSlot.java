/*
 * Holds one date and the Sessions added to it in call order; the list starts empty, and
 * getSessions returns that same mutable list rather than a copy.
 */
package com.eltero.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSlot {

    private List<Session> sessions;
    private Date date;

    public TimeSlot(Date date) {
        this.date = date;
        sessions = new ArrayList<>();
    }

    public void addSession(Session session) {
        sessions.add(session);
    }

    public List<Session> getSessions() {
        return sessions;
    }

    public Date getDate() {
        return date;
    }
}
