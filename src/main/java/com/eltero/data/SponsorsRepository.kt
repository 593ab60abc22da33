/*
 * Loads sponsors grouped by level, keeps the result in memory and keeps a raw copy in a file.
 * Callers register listeners. Once sponsors are in memory, every waiting listener is served
 * immediately. Otherwise the first caller starts a Volley request: on success it stores the raw
 * copy, parses it and notifies, and on failure it rebuilds the map from the stored file before
 * reporting an error. notifyListeners drains the shared listener queue under listLock, so each
 * registered listener is called at most once.
 */
package com.eltero.data

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.eltero.callbacks.Callback as ResponseListener
import com.eltero.model.Sponsor
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.locks.ReentrantLock

class SponsorsRepository private constructor() {

    /**
     * This is null until the first successful parse from the network or the file, and once it is
     * set, later fetches answer from memory without a request.
     */
    private var sponsors: Map<String, List<Sponsor>>? = null

    /**
     * Listeners wait here in arrival order until the next notification, which removes all of them.
     */
    private val listeners = ArrayList<ResponseListener<*>>()
    private val listLock = ReentrantLock()

    fun fetchSponsors(context: Context, listener: ResponseListener<Map<String, List<Sponsor>>>?) {
        listLock.lock()
        listener?.let { listeners.add(listener) }
        listLock.unlock()

        val localSponsors = sponsors
        if (localSponsors != null) {
            notifyListeners(localSponsors, true)
        } else {
            // The success path writes the raw array to the cacheKey file before parsing, so the
            // error path can rebuild the map from the last good response.
            val request = JsonArrayRequest(Request.Method.GET, "https://www.eltero.com/api3/Sponsors/GetSponsors", null,
                    Response.Listener<JSONArray> { response ->
                        FileUtils.writeFile(cacheKey, response.toString(), context)
                        val sponsorsMap = parseSponsors(response)
                        Log.d(TAG, String.format("Sponsors Returned Size: %d", sponsorsMap.size))
                        sponsors = sponsorsMap
                        notifyListeners(sponsorsMap, true)
                    },
                    Response.ErrorListener { _ ->
                        // Fall back to the last stored response
                        val cachedSponsors = FileUtils.readFile(cacheKey, context)
                        if (cachedSponsors != null && cachedSponsors.isNotEmpty()) {
                            try {
                                val jSponsors = JSONArray(cachedSponsors)

                                val sponsorsMap = parseSponsors(jSponsors)
                                // An empty map parsed from the file counts as a failure and falls
                                // through to the error notification.
                                if (sponsorsMap.isNotEmpty()) {
                                    sponsors = sponsorsMap
                                    notifyListeners(sponsorsMap, true)
                                    return@ErrorListener
                                }
                            } catch (e: JSONException) {
                                Log.e("Parsing", e.message, e)
                                notifyListeners("Error getting sponsors", false)
                            }

                        }
                        notifyListeners("Error getting sponsors", false)
                    })

            // Only the first waiting listener starts a request; a call without a listener starts
            // one when none is waiting.
            if (listeners.size == (if (listener == null) 0 else 1)) {

                // The request uses a 7-second initial timeout and allows one retry.
                request.setRetryPolicy(DefaultRetryPolicy(7000, 1, 1.0f))
                RequestManager.getInstance(context).addToRequestQueue(request, "SponsorsRequest", true)
            }
        }
    }

    // Groups sponsors by level, each placed by its order within the level
    private fun parseSponsors(response: JSONArray): Map<String, List<Sponsor>> {
        val sponsorsMap = HashMap<String, MutableList<Sponsor>>()
        // For example, if one level's sponsors arrive with levelOrder 3, 1, 2, the list becomes
        // [3], then 1 is inserted at index 0 to give [1,3], then 2 is inserted at index 1 to give
        // [1,2,3].
        for (index in 0 until response.length()) {
            try {
                val jsonSponsor = response.getJSONObject(index)
                val sponsor = Gson().fromJson(jsonSponsor.toString(), Sponsor::class.java)

                val sponsorList: MutableList<Sponsor>
                if (sponsorsMap.containsKey(sponsor.sponsorLevel)) {
                    sponsorList = sponsorsMap[sponsor.sponsorLevel]!!
                } else {
                    sponsorList = ArrayList()
                    // A new level gets its list here, and the non-null assertion requires every
                    // sponsor to carry a sponsorLevel.
                    sponsorsMap[sponsor.sponsorLevel!!] = sponsorList
                }
                // Each sponsor goes after those of the same or a lower order, so the level stays
                // sorted by levelOrder in whatever order the sponsors arrive.
                sponsorList.add(sponsorList.count { it.levelOrder <= sponsor.levelOrder }, sponsor)
            } catch (e: JSONException) {
                Log.d("SponsorsRepository", e.message, e)
            }

        }
        return sponsorsMap
    }

    @Suppress("UNCHECKED_CAST")
    private fun notifyListeners(obj: Any, success: Boolean) {
        listLock.lock()
        Log.d("Schedule", "Queue Size: " + listeners.size)
        while (listeners.size > 0) {
            if (success) {
                // The cast lets the shared Any result go to listeners of any declared type, and
                // erasure means it is not checked when it is made.
                val listener = listeners.removeAt(0) as ResponseListener<Any>
                listener.onSuccess(obj)
            } else {
                val listener = listeners.removeAt(0)
                listener.onError(obj.toString())
            }
            Log.d("Schedule", "DELETE - Queue Size: " + listeners.size)
        }

        listLock.unlock()
    }

    companion object {
        /**
         * This names the file that holds the last successful raw response, which the error path
         * reads back.
         */
        private const val cacheKey = "sponsors"

        val TAG: String = SponsorsRepository::class.java.simpleName

        private var instance: SponsorsRepository? = null

        fun getOrCreate(): SponsorsRepository {
            if (instance == null) {
                instance = SponsorsRepository()
            }
            return instance!!
        }
    }
}
