/*
 * Fetches the external login providers for a return URL and delivers them to a Callback as Link
 * objects, saving each successful raw response to a file through FileUtils. On a network error it
 * falls back to that saved copy, so a list that was fetched once can still be delivered later. The
 * callback gets a generic message only when no copy exists or the copy fails to parse. Gson maps
 * each array element to a Link, and malformed elements are skipped so they don't fail the whole
 * list.
 */
package com.eltero.data

import android.content.Context
import android.net.Uri
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.eltero.callbacks.Callback
import com.eltero.model.Link
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**A class dedicated to retrieving user login info. All methods pass
 * responses and errors to the Callback.*/

class LoginRepository private constructor() {

    companion object {
        private val TAG: String = LoginRepository::class.java.name

        private var singleton: LoginRepository? = null

        fun getInstance(): LoginRepository {
                if(singleton == null) {
                    singleton = LoginRepository()
                }
                return singleton!!
            }

        private val externalLoginsKey: String = "externalLogins"
    }

    fun getExternalLogins(context: Context, returnUrl: String, listener: Callback<List<Link>>) {
        // returnUrl is percent-encoded so that its own ? and & characters cannot split the outer
        // query; generateState=true is always appended.
        val url = "https://www.organizer.example/api3/Account/ExternalLogins?returnUrl=" + Uri.encode(returnUrl) + "&generateState=true"
        // On success the raw response is written to the cache before it is parsed, so the cached
        // copy matches exactly what the server sent.
        val getExternalLoginsRequest = JsonArrayRequest(Request.Method.GET,
                url,
                null,
                Response.Listener<JSONArray> { response ->
                    FileUtils.writeFile(externalLoginsKey, response.toString(), context)
                    val results: List<Link> = toLoginList(response)
                    listener.onSuccess(results)
                },
                Response.ErrorListener { _ ->
                    // Fall back to the last cached list of external logins
                    val loginsJson = FileUtils.readFile(externalLoginsKey, context)
                    // An empty read means nothing was cached. In both failure branches the caller
                    // gets the same fixed message, never the Volley error itself.
                    if(loginsJson.isEmpty().not()) {
                        try {
                            val json: JSONArray = JSONArray(loginsJson)
                            val results: List<Link> = toLoginList(json)
                            listener.onSuccess(results)
                        } catch (e: JSONException) {
                            Log.e(javaClass.name, "Error parsing JSON: ${e.message}", e)
                            listener.onError("Error getting external logins")
                        }
                    } else {
                        listener.onError("Error getting external logins")
                    }
                })
        // Queued without the tag and flag that the contact requests pass.
        RequestManager.getInstance(context).addToRequestQueue(getExternalLoginsRequest)
    }

    /**
     * Elements that are not JSON objects throw JSONException and are logged and skipped, so [{..},
     * 5, {..}] yields two Links; an empty array yields an empty list.
     */
    private fun toLoginList(arr: JSONArray): List<Link> {
        val list: MutableList<Link> = ArrayList<Link>()
        val length = arr.length()

        (0 until length).forEach {
            try {
                val obj: JSONObject = arr.getJSONObject(it)
                list.add(Gson().fromJson(obj.toString(), Link::class.java))
            } catch (e: JSONException) {
                Log.d("ExternalLoginRepo", e.message, e)
            }
        }
        return list
    }
}
