/*
 * Keeps the login token and a cached user profile in PreferenceStore and talks to the server
 * through Volley requests queued on RequestManager. Login posts form credentials, reads the expiry
 * and access token from the JSON reply and stores them as AuthToken JSON. isLoggedIn and
 * getAuthHeaders later read that token back. Profile reads return a SingleSubject filled from the
 * cached JSON, or from a GET on refresh or a bad cache; updates return a CompletableSubject
 * finished by a PUT. Results arrive later through listener objects, so callers must subscribe to
 * the returned subjects. Logout clears both stored keys and restarts the app's launch activity.
 */
package com.eltero.data

import android.content.Context
import android.content.Intent
import android.util.Log
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.eltero.callbacks.Callback
import com.eltero.model.AuthToken
import com.eltero.model.UserProfile
import com.eltero.util.PreferenceStore
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * A network fetch caches the raw body on success and emits it. Errors reach the same subject
 * through FunctionErrorListener and SubjectErrorFunction.
 */
private const val TAG = "com.eltero.data.UserRepository"

/**
 * Shared by the listeners in this package, such as ProfileFetchListener, so every parse uses the
 * same Gson setup.
 */
internal val gson = Gson()

/**
 * Set on the first getInstance call and kept for the life of the process.
 */
private var instance:UserRepository? = null

class UserRepository {

    /**
     * True only when a stored token exists and its expirationTime, in epoch milliseconds, is later
     * than now. A missing expiry counts as 0, so that token reads as expired. Example: an expiry
     * 1000 ms ahead returns true, while an expiry equal to now returns false.
     */
    fun isLoggedIn():Boolean {

        val tokenPayload = PreferenceStore.getString("auth_token", "")

        if(tokenPayload.isNullOrBlank())
            return false

        val token = gson.fromJson(tokenPayload, AuthToken::class.java)

        Log.d(UserRepository::class.java.name, "Token: ${token.accessToken} ${token.expirationTime.toString()} Current time : ${Calendar.getInstance().time.time}" )

        return (token.expirationTime?:0) > Calendar.getInstance().time.time
    }

    /**
     * Persists the flag that isSkipLogin reads; nothing in this class clears it, and logout leaves
     * it set.
     */
    fun setSkipLogin() {
        return PreferenceStore.putBoolean("skip_login", true)
    }

    fun isSkipLogin(): Boolean {
        return PreferenceStore.getBoolean("skip_login", false)
    }

    /**
     * Queues a form-encoded POST. On success it stores an AuthToken and calls onSuccess with an
     * empty string; a parse failure or network error calls onError. A null body reaches neither
     * callback.
     */
    fun login(username: String, password: String, callback: Callback<String>?, context: Context) {
        val successListener = object:Response.Listener<String> {
            override fun onResponse(response: String?) {
                try {
                    if (response != null) {
                        val payload = JSONObject(response)
                        Log.d(UserRepository::class.java.name, "Login response: $payload")
                        // US locale makes the English day and month names in .expires match
                        // whatever the device locale is; a string that does not fit the pattern
                        // throws and is reported through onError.
                        val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)
                        val token = AuthToken()
                        token.expirationTime = formatter.parse(payload.getString(".expires")).time
                        token.accessToken = payload.getString("access_token")
                        // Saved before onSuccess, so a caller reacting to success already sees the
                        // new token in isLoggedIn and getAuthHeaders.
                        saveAuthToken(token)
                        callback?.onSuccess("")
                    }
                } catch (e:Exception) {
                    callback?.onError(e.message ?: e.toString());
                }
            }
        }

        val request = object:StringRequest(
                Request.Method.POST,
                "https://www.eltero.com/Token",
                successListener, CallbackErrorListener(callback)) {


            override fun getBodyContentType(): String {
                return "application/x-www-form-urlencoded"
            }

            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["accept"] = "application/json"
                return headers
            }

            // Volley encodes these pairs into the form body. The username is trimmed, but the
            // password is sent exactly as typed.
            override fun getParams(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                headers["grant_type"] = "password"
                headers["username"] = username.trim()
                headers["password"] = password
                return headers
            }

        }

        RequestManager.getInstance(context).addToRequestQueue(request, "login_request", true)

    }

    /**
     * Emits the cached profile at once unless isRefresh is set or the cache is empty. A cache that
     * fails to deserialize is logged and falls through to a network fetch, the same path a refresh
     * takes.
     */
    fun getUserProfile(context: Context, isRefresh:Boolean): Single<UserProfile> {
        var subject = SingleSubject.create<UserProfile>()
        var cachedProfileJson  = PreferenceStore.getString("user_profile", "")

        if(!isRefresh && cachedProfileJson.isNotEmpty()) {
            try {
                var userProfile = gson.fromJson(cachedProfileJson, UserProfile::class.java)
                subject.onSuccess(userProfile)
                return subject
            }
            catch (e:JsonSyntaxException) {
                Log.e(UserRepository::class.java.name, "Error de-serializing cached UserProfile: ${e.message}", e)
            }
        }

        fetchUserProfile(context, subject)

        return subject
    }

    /**
     * Serializes the profile with gson into the PUT body. The subject completes on a successful
     * response and errors with the VolleyError otherwise. The cached user_profile is not touched
     * here, so a later non-refresh getUserProfile still returns the old copy.
     */
    fun updateUserProfile(userProfile: UserProfile, context: Context): Completable {
        val payload = JSONObject(gson.toJson(userProfile))
        val subject = CompletableSubject.create()

        val successListener = ProfileUpdateListener(subject)
        val errorListener = object:Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                Log.e(UserRepository::class.java.name, "Error when updating user profile. ${error.message}")
                subject.onError(error)
            }
        }

        val request = object:JsonObjectRequest(
            Request.Method.PUT,
            "https://www.eltero.com/api3/Account/UserProfile",
            payload,
            successListener,
            errorListener
        ) {
            // The response body is not parsed; any response counts as success
            override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
                // The null result is why ProfileUpdateListener accepts a nullable JSONObject;
                // cache headers are still taken from the response.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response))
            }

            override fun getHeaders(): MutableMap<String, String> {
                // The same bearer header as the profile fetch, read when the request is sent.
                return getAuthHeaders()
            }
        }

        RequestManager.getInstance(context).addToRequestQueue(request, "PutUserProfileRequest", true )

        return subject
    }

    /**
     * Fills the caller's subject, so getUserProfile can return it before the GET finishes; the
     * profile or error is emitted later from the listeners.
     */
    private fun fetchUserProfile(context: Context, subject:SingleSubject<UserProfile>) {
        val successListener = ProfileFetchListener(subject)
        val errorHandler = SubjectErrorFunction(subject)
        val errorListener = FunctionErrorListener(errorHandler)

        val request = UserProfileRequest(subject, Request.Method.GET, "https://www.eltero.com/api3/Account/UserProfile", successListener, errorListener )
        RequestManager.getInstance(context).addToRequestQueue(request, "UserProfileRequest", true)
    }

    /**
     * Removes the token and cached profile, then relaunches the app's launch activity.
     */
    fun logout(context: Context):Unit
    {
        PreferenceStore.remove("auth_token")
        PreferenceStore.remove("user_profile")

        val pm = context.packageManager
        val intent = pm.getLaunchIntentForPackage(context.packageName)
        // NEW_TASK allows starting from a non-Activity context, and CLEAR_TASK with it finishes
        // the activities already in that task, so no screen from the old session remains.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }


    companion object {

        /**
         * Creates the repository on the first call and returns that same instance afterward.
         */
        fun getInstance():UserRepository {
            if (instance == null) {
                instance = UserRepository()
            }
            return instance!!
        }

        /**
         * Returns an empty map when no token is stored, so requests go out without Authorization;
         * otherwise it holds one Bearer entry. Expiry is not checked, so an expired token is still
         * sent, and a stored token without accessToken throws at the !! below.
         */
        fun getAuthHeaders(): MutableMap<String, String> {
            var headers = HashMap<String, String>()
            val token  = PreferenceStore.getString("auth_token", "")

            if(token.isNullOrBlank())
                return headers

            val authToken = gson.fromJson(token, AuthToken::class.java)

            headers["Authorization"] = "Bearer ${authToken.accessToken!!}"

            Log.d(this::class.java.name, "Header: $headers")

            return headers
        }

        /**
         * Overwrites any earlier token under the same key that isLoggedIn and getAuthHeaders read.
         */
        fun saveAuthToken(authToken:AuthToken):Unit {
            val json  = gson.toJson(authToken)
            PreferenceStore.putString("auth_token", json)
        }
    }


}
