// Stand-in for Firebase Instance ID (not the real service): this app instance's push token,
// made on first use and replaced by one handed to FirebaseInstanceIdService.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    /**
     * The token is never null here; Firebase returns null until a token has been generated.
     */
    public String getToken() { return token; }
}
