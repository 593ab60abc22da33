/*
 * Completes the subject on any update response, ignoring the body, which may be null.
 */
package com.eltero.data

import com.android.volley.Response
import io.reactivex.subjects.CompletableSubject
import org.json.JSONObject

class ProfileUpdateListener(val subject:CompletableSubject) :Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject?) {
        subject.onComplete();
    }
}
