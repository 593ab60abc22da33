// Stand-in for Firebase Cloud Messaging (not the real service): topic subscriptions are logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * The topic name is not checked here, while Firebase rejects invalid names.
     */
    public void subscribeToTopic(String topic) { Log.d("FirebaseMessaging", "subscribeToTopic " + topic); }
}
