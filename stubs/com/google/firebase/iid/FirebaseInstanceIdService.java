// Stand-in for the Firebase Instance ID service (not the real service): a start intent with a
// "token" extra replaces the instance's token; every start intent reports a token refresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {}

    public void handleIntent(Intent intent) {
        if (intent.hasExtra("token")) FirebaseInstanceId.getInstance().token = intent.getStringExtra("token");
        onTokenRefresh();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override public IBinder onBind(Intent intent) { return null; }
}
