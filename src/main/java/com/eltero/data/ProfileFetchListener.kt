/*
 * Parses a fetched profile body with the shared gson, caches the raw body under user_profile, then
 * emits the profile. A failure in any of these steps errors the subject instead.
 */
package com.eltero.data

import com.android.volley.Response
import com.eltero.model.UserProfile
import com.eltero.util.PreferenceStore
import io.reactivex.subjects.SingleSubject

class ProfileFetchListener(val subject: SingleSubject<UserProfile>): Response.Listener<String> {
    override fun onResponse(response: String?) {
        try {
            val profile = gson.fromJson(response, UserProfile::class.java)
            PreferenceStore.putString("user_profile", response.toString())
            subject.onSuccess(profile)
        }
        catch(e:Exception) {
            subject.onError(e)
        }

    }

}
