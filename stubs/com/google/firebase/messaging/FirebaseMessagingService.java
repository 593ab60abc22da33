// Stand-in for the Firebase messaging service (not the real service): a start intent with a
// "token" extra is a new token; any other start intent is a message made from its extras.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onDeletedMessages() {}

    public void onSendError(String msgId, Exception exception) {}

    public void onNewToken(String token) {}

    public void handleIntent(Intent intent) {
        if (intent.hasExtra("token")) onNewToken(intent.getStringExtra("token"));
        else onMessageReceived(new RemoteMessage(intent.getExtras()));
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs the handlers on the main thread, where Android calls onStartCommand; Firebase
        // calls onMessageReceived on a background thread.
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) { return null; }
}
