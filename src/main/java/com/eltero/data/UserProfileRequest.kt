/*
 * A Volley string request that builds its headers from the stored auth token whenever Volley asks
 * for them, so a token saved after construction is still sent.
 */
package com.eltero.data

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.eltero.model.UserProfile
import io.reactivex.subjects.SingleSubject

class UserProfileRequest(
    private val subject: SingleSubject<UserProfile>,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener)
    : StringRequest(method, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        return UserRepository.getAuthHeaders()
    }
}
