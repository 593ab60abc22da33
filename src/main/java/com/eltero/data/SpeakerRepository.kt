/*
 * Serves speaker data from the local database and refreshes it from the web API when the data is
 * stale. getSpeakers first runs a refresh check and then returns the DAO's Flowable. A refresh
 * sends an authenticated Volley GET, parses each array element with Gson and passes a non-empty
 * result to storeSpeakers. storeSpeakers inserts the speakers on the io scheduler and, once the
 * insert succeeds, stamps the cache time in PreferenceStore. That timestamp limits network
 * refreshes to one per two hours, and instances come from the synchronized getOrCreate.
 */
package com.eltero.data

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.GsonBuilder
import com.eltero.data.local.DatabaseHelper
import com.eltero.model.Speaker
import com.eltero.util.PreferenceStore
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import java.util.Calendar
import java.util.Date

class SpeakerRepository private constructor() {

    /**
     * The database stream is returned at once, and fresh rows reach subscribers through it later,
     * after a network refresh has been stored.
     */
    fun getSpeakers(context: Context): Flowable<List<Speaker>> {
        refreshSpeakers(context)
        val databaseHelper = DatabaseHelper.getInstance(context)
        return databaseHelper.speakerDao().getAllSpeakers()
            .doOnNext { speakers ->
                if (speakers.isEmpty()) {
                    // An empty emission asks for a refresh again, but the default flag is false,
                    // so the two-hour check still applies.
                    refreshSpeakers(context)
                }
            }
    }

    fun getSpeaker(userName: String, context: Context): Flowable<Speaker> {
        val databaseHelper = DatabaseHelper.getInstance(context)
        return databaseHelper.speakerDao().getSpeaker(userName)
    }

    private fun refreshSpeakers(context: Context, ignoreCheckForUpdate: Boolean = false) {
        if (ignoreCheckForUpdate) {
            requestSpeakers(context)
        } else {
            // Until a first save, the stored value defaults to 1 ms past the epoch, so the very
            // first check always sends a request.
            val cachedDate = getCachedDate().time
            val currentDate = Calendar.getInstance().timeInMillis
            // This is 7,200,000 ms. For example, with a save at 10:00, a check at 12:30 finds
            // cachedDate below currentDate minus two hours and sends a request, while a check at
            // 11:30 sends nothing.
            val twoHourCache = 1000 * 60 * 60 * 2
            if (cachedDate < currentDate - twoHourCache) {
                requestSpeakers(context)
            }
        }
    }

    private fun requestSpeakers(context: Context) {
        val request = object : JsonArrayRequest(Request.Method.GET, "https://www.eltero.com/api3/Speakers/GetSpeakers", null,
            Response.Listener<JSONArray> { response ->
                val speakers = arrayListOf<Speaker>()
                for (index in 0 until response.length()) {
                    // A malformed element is logged and skipped, so one bad entry does not drop
                    // the rest of the response.
                    try {
                        val obj = response.getJSONObject(index)
                        val speaker = gson.fromJson(obj.toString(), Speaker::class.java)
                        speakers.add(speaker)
                    } catch (e: JSONException) {
                        Log.e(this.javaClass.name, e.message.toString(), e)
                    }

                }
                // An empty or fully unparsable response leaves the stored rows and the cache date
                // untouched, so the next call tries the network again.
                if (speakers.isNotEmpty()) {
                    storeSpeakers(context, speakers)
                }
            }, Response.ErrorListener { error -> Log.d(this.javaClass.name, "Error loading speakers, ${error.message}") }) {
            override fun getHeaders(): MutableMap<String, String> {
                // Each attempt, retries included, carries the headers supplied by UserRepository.
                return UserRepository.getAuthHeaders()
            }
        }

        RequestManager.getInstance(context).addToRequestQueue(request, "SpeakerRequest", true)
    }

    private fun storeSpeakers(context: Context, speakers: List<Speaker>) {
        val databaseHelper = DatabaseHelper.getInstance(context)
        val speakerDao = databaseHelper.speakerDao()
        Completable.fromCallable(SpeakerSaveCallable(speakerDao, speakers))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The timestamp is written only after the insert completes, so a failed save keeps
                // the data stale and a later call refreshes again.
                saveCachedDate()
            }
            .subscribeBy(onError = { throwable ->
                Log.e(this.javaClass.name, "Error persisting speakers: ${throwable.message}", throwable)
            })
    }

    private fun saveCachedDate() {
        PreferenceStore.putLong("speakers_cached_date", System.currentTimeMillis())
    }

    private fun getCachedDate(): Date {
        return Date(PreferenceStore.getLong("speakers_cached_date", 1))
    }

    companion object {
        private val TAG = SpeakerRepository::class.java.name

        /**
         * Date fields in the speaker JSON are read with this pattern, which has no time-zone part.
         */
        private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()
        private var instance: SpeakerRepository? = null

        @Synchronized
        fun getOrCreate(): SpeakerRepository {
            if (instance == null) {
                instance = SpeakerRepository()
            }
            return instance!!
        }
    }
}
