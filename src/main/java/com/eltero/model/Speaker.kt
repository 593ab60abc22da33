/*
 * Room entity and Gson model for a speaker, kept in the speakers table keyed by userName, with
 * derived display values. The website is read from JSON but excluded from the table by @Ignore, so
 * a speaker loaded from Room has a null website.
 */
package com.eltero.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import com.google.gson.annotations.SerializedName
import java.net.URL

@Entity(tableName = "speakers")
class Speaker{
    companion object {
        private const val BASE_URL = "https://eltero.blob.core.windows.net"
    }
    @PrimaryKey
    @ColumnInfo(name = "userName")
    @SerializedName("UserName")
    var userName: String = ""

    @SerializedName("FirstName")
    var firstName: String? = null

    @SerializedName("LastName")
    var lastName: String? = null

    @SerializedName("HeadShot")
    var headShot: String? = null

    @SerializedName("Biography")
    var biography: String? = null

    @SerializedName("BiographyHtml")
    var biographyHtml: String? = null

    @SerializedName("WebSite")
    @Ignore
    var website: URL? = null

    @SerializedName("Company")
    var company: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Twitter")
    var twitter: String? = null

    @SerializedName("Facebook")
    var facebook: String? = null

    @SerializedName("LinkedIn")
    var linkedIn: String? = null

    @SerializedName("GitHub")
    var gitHub: String? = null


    /**
     * A null name part appears as the text "null": firstName "Ann" with no last name gives "Ann
     * null".
     */
    val fullName: String get() = "$firstName $lastName"

    // Head shot paths carry a "/cloud" prefix that the blob host does not use
    val avatarUrl: String get() = BASE_URL + headShot?.replace("/cloud", "")

    /**
     * Returns empty text for a null or blank biographyHtml and never falls back to biography.
     * Otherwise HTML is stripped, in legacy mode on API 24 and later and with the deprecated
     * one-argument form before that.
     */
    val plainBiography: String get() =
        if (biographyHtml.isNullOrBlank()) ""
        else if (SDK_INT >= Build.VERSION_CODES.N){
            Html.fromHtml(biographyHtml, Html.FROM_HTML_MODE_LEGACY).toString()
        } else{
            @Suppress("DEPRECATION")
            Html.fromHtml(biographyHtml).toString()
        }


    override fun toString(): String {
        return "Speaker(userName='$userName', firstName=$firstName, lastName=$lastName, headShotURL=$headShot, biography=$biography, biographyHtml=$biographyHtml, website=$website, company=$company, title=$title, twitter=$twitter, facebook=$facebook, linkedIn=$linkedIn, gitHub=$gitHub)"
    }


}
