/*
 * Room entity and Gson model for a user's profile in the user_profile table. AuxiliaryId from JSON
 * is a separate integer field stored in its own column, apart from the string primary key. Derived
 * getters build the full name, the head shot URL on the blob host and a plain-text biography.
 */
package com.eltero.model

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.text.Html
import android.text.Html.fromHtml
import com.google.gson.annotations.SerializedName

@Entity(tableName = "user_profile")
class UserProfile{
    @SerializedName("Email")                   private var email: String? = null
    /**
     * City and state start as empty strings, so a JSON body without those keys leaves them empty
     * rather than null.
     */
    @SerializedName("City")                    var city: String? = ""
    @SerializedName("State")                   var state: String? = ""
    @SerializedName("PhoneNumber")             var phoneNumber: String? = null
        private set
    @SerializedName("Company")                 var company: String? = null
    @SerializedName("Title")                   var title: String? = null
    @SerializedName("WebSite")                 var website: String? = null
    @SerializedName("Twitter")                 var twitter: String? = null
    @SerializedName("LinkedIn")                var linkedIn: String? = null
    @SerializedName("Facebook")                var facebook: String? = null
    @SerializedName("GitHub")                  var gitHub: String? = null
    @SerializedName("Pinterest")               var pinterest: String? = null
    @SerializedName("Instagram")               var instagram: String? = null
    @SerializedName("Biography")               var biography: String? = null
    @SerializedName("BiographyHtml")           private var biographyHtml: String? = null
    @SerializedName("PublicEmail")             var publicEmail: String? = null
    @SerializedName("PublicPhone")             var publicPhone: String? = null
    @SerializedName("PublicThatSlackHandle")   var publicSlackHandle: String? = null
    /**
     * The JSON "Id" key fills this primary key, with "UserId" accepted as an alternate name; it is
     * stored in the auxiliary_id column.
     */
    @PrimaryKey
    @ColumnInfo(name = "auxiliary_id")
    @SerializedName(value = "Id", alternate = ["UserId"])           var userId: String = ""
        private set
    @SerializedName("FirstName")               var firstName: String? = null
    @SerializedName("LastName")                var lastName: String? = null
    @SerializedName("HeadShot")                var headShot: String? = null
        private set
    @SerializedName("DisplayHeadShot")         private var displayHeadShot: String? = null
    @SerializedName("SharedContactId")         var sharedContactId: Int? = null
        private set
    @SerializedName("AuxiliaryId")         var auxiliaryId: Int = 0
        private set
    @SerializedName("Memo")                    var memo: String? = null

    /**
     * Has no SerializedName, so Gson matches only a JSON key literally named isLoaded; Room also
     * stores it as a column.
     */
    var isLoaded = false

    /**
     * A null name part prints as "null" in the result.
     */
    val fullName get() = "$firstName $lastName"

    // Head shot paths carry a "/cloud" prefix that the blob host does not use
    val avatarUrl: String get() = "https://eltero.blob.core.windows.net" + headShot?.replace("/cloud", "")

    /**
     * When biographyHtml is present its HTML is stripped, in legacy mode on API 24 and later and
     * with the deprecated form before that; with no HTML and a null biography the result is an
     * empty string. Unlike Speaker, a blank but non-null HTML value is still parsed.
     */
    val plainBiography: String get() {
        // Without the HTML form, the biography is already plain.
        if (biographyHtml == null) return biography.orEmpty()
        @Suppress("DEPRECATION")
        return  if (SDK_INT >= Build.VERSION_CODES.N) {
            fromHtml(biographyHtml, Html.FROM_HTML_MODE_LEGACY).toString()
        } else{
            fromHtml(biographyHtml).toString()
        }
    }

    override fun toString(): String {
        return "UserProfile(email=$email, city=$city, state=$state, phoneNumber=$phoneNumber, company=$company, title=$title, webSite=$website, twitter=$twitter, linkedIn=$linkedIn, facebook=$facebook, gitHub=$gitHub, pinterest=$pinterest, instagram=$instagram, biography=$biography, biographyHtml=$biographyHtml, publicEmail=$publicEmail, publicPhone=$publicPhone, publicThatSlackHandle=$publicSlackHandle, auxiliaryId=$userId, firstName=$firstName, lastName=$lastName, headShot=$headShot, displayHeadShot=$displayHeadShot)"
    }

}
