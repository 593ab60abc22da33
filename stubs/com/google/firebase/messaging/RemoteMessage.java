// Stand-in for a Firebase push message (not the real service): its notification is read from
// the "title" and "body" entries of the Bundle it is made from; without either it has none.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) { this.data = data; }

    /** Null for a message with data only, as with the real service. */
    public Notification getNotification() {
        if (!data.containsKey("title") && !data.containsKey("body")) return null;
        return new Notification(data.getString("title"), data.getString("body"));
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) { this.title = title; this.body = body; }

        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
