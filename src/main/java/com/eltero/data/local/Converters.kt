/*
 * Room uses these converters to store Date as epoch milliseconds, URL as its string form and
 * Speaker arrays as Gson JSON. Date and URL conversions pass null straight through, and any URL or
 * JSON failure yields null instead of throwing.
 */
package com.eltero.data.local

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.eltero.model.Speaker
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

// Room type converters; speaker arrays are stored as JSON
class Converters {

    companion object {
        /**
         * Both speaker conversions share this one Gson instance, so none is built per call.
         */
        private val gson = Gson()
    }

    @TypeConverter
    fun dateToMillis(date: Date?): Long? = date?.time

    @TypeConverter
    fun millisToDate(millis: Long?): Date? = when (millis) {
        null -> null
        else -> Date(millis)
    }

    @TypeConverter
    fun urlToString(url: URL?): String? = url?.toString()

    @TypeConverter
    fun stringToUrl(s: String?): URL? = try {
        s?.let { URL(it) }
    } catch (mue: MalformedURLException) {
        null
    }

    @TypeConverter
    fun speakersToJson(speakers: Array<Speaker>?) =
            try {
                gson.toJson(speakers)
            } catch (e: Exception) {
                null
            }

    @TypeConverter
    fun jsonToSpeakers(jsonSpeakers: String?) =
            try {
                gson.fromJson(jsonSpeakers, Array<Speaker>::class.java)
            } catch (e: Exception) {
                null
            }

}
