package com.eltero.data

import com.android.volley.Response
import io.reactivex.subjects.CompletableSubject

/**
 * Completes on any delivered response. The body is always null, see parseNetworkResponse.
 */
class ProfileUpdateListener<JSONObject>(val subject:CompletableSubject) :Response.Listener<org.json.JSONObject> {
    override fun onResponse(response: org.json.JSONObject?) {
        subject.onComplete();
    }
}
