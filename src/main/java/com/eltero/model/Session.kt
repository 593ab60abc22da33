/*
 * Room entity and Gson model for one session, kept in the sessions table keyed by session_id, with
 * getters that build display text. Speakers go into one JSON column and dates into milliseconds
 * through the database's type converters.
 */
package com.eltero.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.content.Context
import android.text.Spanned
import com.google.gson.annotations.SerializedName
import io.noties.markwon.Markwon
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Entity(tableName = "sessions")
class Session{
    @PrimaryKey
    @ColumnInfo(name = "session_id")
    @SerializedName("Id")
    var sessionId: Int = 0

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Description")
    var description: String? = null

    @SerializedName("DescriptionHtml")
    var descriptionHtml: String? = null

    @SerializedName("PrimaryCategory")
    var primaryCategory: String? = null

    @SerializedName("PrimaryCategoryDisplayText")
    var primaryCategoryDisplayText: String? = null

    @SerializedName("SecondaryCategory")
    var secondaryCategory: String? = null

    @SerializedName("SecondaryCategoryDisplayText")
    var secondaryCategoryDisplayText: String? = null

    @SerializedName("Level")
    var level: String? = null

    @SerializedName("ScheduledDateTime")
    var scheduledDateTime: Date? = null

    @SerializedName("ScheduledRoom")
    var scheduledRoom: String? = null

    @SerializedName("IsFamilyApproved")
    var familyApproved: Boolean = false

    @SerializedName("IsUserFavorite")
    var userFavorite: Boolean = false

    @SerializedName("Accepted")
    var accepted: Boolean = false

    @SerializedName("Cancelled")
    var cancelled: Boolean = false

    @SerializedName("Agenda")
    var agenda: String? = null

    @SerializedName("Prerequisites")
    var prerequisites: String? = null

    @SerializedName("Speakers")
    var speakers: Array<Speaker>? = null

    @ColumnInfo(name = "timestamp")
    var timestamp: Date? = null

    /**
     * Agenda and prerequisites are appended only when non-blank, each under a bold heading after a
     * blank line; description "Intro" with agenda "Talk" yields "Intro\n\n**Agenda**\n\nTalk". A
     * null description starts from an empty string.
     */
    fun getMarkdownDescription(context: Context): Spanned{
        var markdown = description?: ""
        val markdownConverter = Markwon.create(context)
        if (!agenda.isNullOrBlank()){
           markdown += "\n\n**Agenda**\n\n" +  agenda
        }

       if(!prerequisites.isNullOrBlank()){
           markdown += "\n\n**Prerequisites**\n\n" + prerequisites
        }

        return markdownConverter.toMarkdown(markdown)
    }

    /**
     * Requires speakers to be set. Names are joined as "first last" with ", " between speakers and
     * none after the last, so two speakers give "A B, C D".
     */
    val speakerNames: String get() {
        val sb = StringBuilder()

        for (i in speakers!!.indices){
            sb.append(speakers!![i].firstName)
            sb.append(" ")
            sb.append(speakers!![i].lastName)
            if ((i + 1) < speakers!!.size)
                sb.append(", ")
        }

        return sb.toString()
    }

    /**
     * A session that is not family-approved always shows the raw level, such as "Level: 300".
     * Family-approved levels 100 to 400 map to grade ranges, so "300" gives "3rd Grade – 5th Grade
     * (and up)", and any other value falls back to the "Level: " text.
     */
    val levelDisplayText: String get() {
        if (!familyApproved){
            return "Level: $level"
        }

        when (level) {
            "100" -> return "Preschool (and up)"
            "200" -> return "Kindergarten – 2nd Grade (and up)"
            "300" -> return "3rd Grade – 5th Grade (and up)"
            "400" -> return "6th Grade and up"
        }

        return "Level: " + level

    }

    /**
     * Uses the device locale to give the weekday name, abbreviated month and two-digit day; a new
     * formatter is built on every call.
     */
    fun getFormattedDate() : String {
        val sdf = SimpleDateFormat("EEEE MMM dd", Locale.getDefault())
        return sdf.format(scheduledDateTime)
    }

    fun getFormattedTime(): String{
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        return sdf.format(scheduledDateTime)
    }

}
