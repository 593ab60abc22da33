/*
 * Listens for Firebase instance token refreshes and stores each non-blank token under the
 * "firebase_token" preference key; a null or blank token leaves the stored value as it was.
 */
package com.eltero.data.notification

import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.eltero.util.PreferenceStore

class InstanceIdService : FirebaseInstanceIdService(){

    override fun onTokenRefresh() {
        val firebaseToken = FirebaseInstanceId.getInstance().token
        if (!firebaseToken.isNullOrBlank()){
            PreferenceStore.putString("firebase_token", firebaseToken)
        }
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
    }

}
