/*
 * Wraps contact-related HTTP calls in RxJava subjects: each public method creates a fresh subject,
 * builds a Volley request whose listeners complete or fail that subject, queues it through
 * RequestManager and returns the subject at once, so callers subscribe for the result. Request
 * subclasses add the auth headers from UserRepository, and the PUT request also builds its own
 * JSON body. Read responses are JSON arrays that one shared Gson and type token turn into
 * UserProfile lists, while write responses only signal completion. Because these subjects keep
 * their terminal event, a subscriber that attaches after the response still receives it.
 */
package com.eltero.data

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.eltero.model.UserProfile
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.subjects.CompletableSubject
import io.reactivex.subjects.SingleSubject
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.UUID

/**A class dedicated to retrieving user contact info. All methods set
 * responses and errors on rx subjects and return those to the caller.*/

class ContactRepository private constructor() {

    companion object {
        private val TAG: String = ContactRepository::class.java.name
        private var singleton: ContactRepository? = null
        /**
         * Creates the single instance on the first call and returns that same instance on every
         * later call.
         */
        fun getInstance(): ContactRepository {
                if(singleton == null) {
                    singleton = ContactRepository()
                }
                return singleton!!
            }

        private val GSON: Gson = Gson()

        /**
         * Captures the full generic type List<UserProfile> through an anonymous TypeToken
         * subclass, because a plain class literal loses the element type to erasure and Gson would
         * then produce maps instead of UserProfile objects.
         */
        private val userProfileTypeToken: Type = object : TypeToken<List<UserProfile>>() {}.type
    }

    /**
    Provides the user contacts from the network.
    @param [context] The environment in which this code executes
    @return A [Single] emitting the list of [UserProfile]s
    */
    fun getContacts(context: Context): Single<List<UserProfile>> {
        // The subject is returned before the request finishes; loadContacts only wires listeners
        // to it, so the list or the error arrives on it later.
        val subject = SingleSubject.create<List<UserProfile>>()
        loadContacts(context, subject)
        return subject
    }

    /**
     * Returns a list of [UserProfile]s related to the supplied list of userIds.
     * @param [userAuxIds] the list of Ids to use for find matching user profiles
     * @param [context] An object reference to the environment in which the calling code is executing
     * @return A RxJava [SingleSubject] emitting a list of [UserProfile]s
     */
    fun fetchUserInfosAuxiliary(
            userAuxIds: Set<Int>,
            context: Context): SingleSubject<List<UserProfile>> {
        Log.d(javaClass.name, "Auth Header: " + UserRepository.getAuthHeaders().keys)

        // An empty set is rejected by throwing synchronously rather than through the subject, so
        // callers must check the set before calling.
        if(userAuxIds.isEmpty()) {
            throw UnsupportedOperationException("Error getting user info. Set of user ids must not be empty.")
        }
        val subject = SingleSubject.create<List<UserProfile>>()
        val userInfoUrl = "https://www.organizer.example/api3/Account/UserInfosAuxiliary?"

        val stringBuilder = StringBuilder(userInfoUrl)
        // Builds indexed query parameters in the set's iteration order: for ids {7, 12} the URL
        // ends in ?userIds[0]=7&userIds[1]=12. Only index 0 omits the ampersand, because the base
        // URL already ends with '?'.
        userAuxIds.forEachIndexed{ i, id ->
            when (i) {
                0 -> stringBuilder.append("userIds[$i]=$id")
                else -> stringBuilder.append("&userIds[$i]=$id")
            }

        }

        val getUserInfosAuxiliaryResponseListener = UserInfosAuxiliaryResponseListener(subject)

        val getUserInfosAuxiliaryErrorListener = UserInfosAuxiliaryErrorListener(subject)

        // The body is null, so the GET request carries only the query string and the auth headers.
        val getUserInfosAuxiliaryRequest = UserInfosAuxiliaryRequest(
                subject,
                Request.Method.GET,
                stringBuilder.toString(),
                null,
                getUserInfosAuxiliaryResponseListener,
                getUserInfosAuxiliaryErrorListener)

        // Queued under the tag "GetUserInfosAuxiliary" with the flag set to true, as for the
        // contact list and unlike the three write requests.
        RequestManager.getInstance(context).addToRequestQueue(getUserInfosAuxiliaryRequest, "GetUserInfosAuxiliary", true)

        return subject
    }

    /**
     * Sends UserId and Memo as a JSON body through a JsonObjectRequest; the Completable completes
     * when any JSON object reply arrives, whatever its content, and fails with the Volley error
     * otherwise.
     */
    fun postContact(userId: UUID, memo: String, context: Context): Completable {
        val subject = CompletableSubject.create()
        val requestObject = JSONObject()
        requestObject.put("UserId", userId)
        requestObject.put("Memo", memo)

        val responseListener = PostContactResponseListener(subject)
        // subject::onError is a function reference, so the VolleyError reaches the subject
        // unchanged as its Throwable.
        val errorListener = FunctionErrorListener(subject::onError)
        // The same JSON object is also passed as the body argument, which JsonObjectRequest
        // serialises as the request payload.
        val postContactRequest = PostContactRequest(requestObject,
                subject,
                Request.Method.POST,
                "https://www.organizer.example/api3/Account/Contact",
                requestObject,
                responseListener,
                errorListener)
        RequestManager.getInstance(context).addToRequestQueue(postContactRequest, "PostContactRequest", false)
        return subject
    }

    fun putContact(contactId: Int?, memo: String, context: Context): Completable {
        val subject = CompletableSubject.create()
        // A null, zero or negative id sends nothing and instead fails the returned Completable.
        // For example, contactId 0 yields an IndexOutOfBoundsException whose message ends "actual:
        // 0.".
        if(contactId != null && contactId > 0) {
            val requestObject = JSONObject()
            requestObject.put("UserId", contactId)
            requestObject.put("Memo", memo)

            val responseListener = PutContactResponseListener(subject)
            val errorListener = FunctionErrorListener(subject::onError)
            // A StringRequest with an overridden body and content type is used, so the reply is
            // accepted as plain text and is not parsed as JSON before the Completable completes.
            val putContactRequest = PutContactRequest(requestObject,
                    subject,
                    Request.Method.PUT,
                    "https://www.organizer.example/api3/Account/Contact",
                    responseListener,
                    errorListener)
            RequestManager.getInstance(context).addToRequestQueue(putContactRequest, "PutContactRequest", false)
        }
        else {
            subject.onError(IndexOutOfBoundsException("Invalid contact ID. Expected: > 0, actual: $contactId."))
        }
        return subject
    }

    fun deleteContact(contactId: Int?, context: Context): Completable {
        val subject = CompletableSubject.create()
        // Uses the same id guard as putContact. A valid id goes into the URL path, so 42 gives
        // .../Account/Contact/42, and no body is sent.
        if(contactId != null && contactId > 0) {
            val url = "https://www.organizer.example/api3/Account/Contact/$contactId"
            val responseListener = DeleteContactResponseListener(subject)
            val errorListener = FunctionErrorListener(subject::onError)
            val deleteContactRequest = DeleteContactRequest(contactId,
                    subject,
                    Request.Method.DELETE,
                    url,
                    responseListener,
                    errorListener)
            RequestManager.getInstance(context).addToRequestQueue(deleteContactRequest, "DeleteContactRequest", false)
        }
        else {
            subject.onError(IndexOutOfBoundsException("Invalid contact ID. Expected: > 0, actual: $contactId."))
        }
        return subject
    }

    /**
     * Completes the caller's subject with the parsed contact list, or fails it with the Volley
     * error.
     */
    private fun loadContacts(context: Context, subject: SingleSubject<List<UserProfile>>) {
        val listener = ContactResponseListener(subject)
        val errorListener = FunctionErrorListener(subject::onError)
        val contactsRequest = ContactRequest(
                subject,
                Request.Method.GET,
                "https://www.organizer.example/api3/Account/Contacts",
                null,
                listener,
                errorListener)
        RequestManager.getInstance(context).addToRequestQueue(contactsRequest, "ContactRequest", true)
    }

    /**
     * Extends StringRequest, so any reply text counts as success; the class only adds the auth
     * headers.
     */
    private class DeleteContactRequest(
            private val contactId: Int?,
            private val subject: CompletableSubject,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener) :
            StringRequest(method, url, listener, errorListener) {
        /**
         * Overriding getHeaders replaces Volley's default empty header map, so every request here
         * carries UserRepository's auth headers.
         */
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }
    }

    private class DeleteContactResponseListener(private val subject: CompletableSubject) : Response.Listener<String> {
        /**
         * The response text is ignored, because reaching this listener is enough to complete the
         * delete.
         */
        override fun onResponse(response: String?) {
            subject.onComplete()
        }
    }

    private class UserInfosAuxiliaryRequest(
            private val subject: SingleSubject<List<UserProfile>>,
            method: Int,
            url: String,
            body: JSONArray?,
            listener: Response.Listener<JSONArray>,
            errorListener: Response.ErrorListener) :
            JsonArrayRequest(method, url, body, listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }
    }

    private class UserInfosAuxiliaryResponseListener(private val subject: SingleSubject<List<UserProfile>>) : Response.Listener<JSONArray> {
        override fun onResponse(response: JSONArray?) {
            // Converts the array back to text and lets Gson map each element to a UserProfile with
            // the shared type token; the whole array is emitted as one list.
            val userProfileList: List<UserProfile> = GSON.fromJson(response.toString(), userProfileTypeToken)
            subject.onSuccess(userProfileList)
        }
    }

    private class UserInfosAuxiliaryErrorListener(private val subject: SingleSubject<List<UserProfile>>) : Response.ErrorListener {
        /**
         * Forwards the VolleyError unchanged, which is the same as what
         * FunctionErrorListener(subject::onError) does elsewhere.
         */
        override fun onErrorResponse(error: VolleyError) {
            subject.onError(error)
        }
    }

    private class ContactRequest(
            private val subject: SingleSubject<List<UserProfile>>,
            method: Int,
            url: String,
            body: JSONArray?,
            listener: Response.Listener<JSONArray>,
            errorListener: Response.ErrorListener) :
            JsonArrayRequest(method, url, body, listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }
    }

    private class ContactResponseListener(private val subject: SingleSubject<List<UserProfile>>) : Response.Listener<JSONArray> {
        override fun onResponse(response: JSONArray?) {
            // Parses the response the same way as UserInfosAuxiliaryResponseListener and emits the
            // entire contact array as a single list.
            val userProfileList: List<UserProfile> = GSON.fromJson(response.toString(), userProfileTypeToken)
            subject.onSuccess(userProfileList)
        }
    }

    private class PostContactRequest(
            private val requestObject: JSONObject,
            private val subject: CompletableSubject,
            method: Int,
            url: String,
            body: JSONObject,
            listener: Response.Listener<JSONObject>,
            errorListener: Response.ErrorListener) :
            JsonObjectRequest(method, url, body, listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }
    }

    private class PostContactResponseListener(private val subject: CompletableSubject) : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            // The JSON reply is not read; its arrival alone completes the post.
            subject.onComplete()
        }
    }

    /**
     * StringRequest sends no body by default, so this class supplies requestObject through getBody
     * and getBodyContentType.
     */
    private class PutContactRequest(
            private val requestObject: JSONObject,
            private val subject: CompletableSubject,
            method: Int,
            url: String,
            listener: Response.Listener<String>,
            errorListener: Response.ErrorListener) :
            StringRequest(method, url, listener, errorListener) {
        override fun getHeaders(): Map<String, String> {
            return UserRepository.getAuthHeaders()
        }

        // The request object as UTF-8 JSON bytes
        override fun getBody(): ByteArray {
            return requestObject.toString().toByteArray()
        }

        override fun getBodyContentType(): String {
            // Declares JSON with no charset parameter; the body bytes from getBody are UTF-8.
            return "application/json"
        }
    }

    private class PutContactResponseListener(private val subject: CompletableSubject) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            subject.onComplete()
        }
    }
}
