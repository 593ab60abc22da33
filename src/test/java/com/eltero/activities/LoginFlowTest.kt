/*
 * Drives the login screen and the main screen through Robolectric against the test API server:
 * first start, password login, guest skip, token deep links, provider login through a web dialog,
 * and sign-out from the drawer. Login state lives in the UserRepository singleton, so tests
 * observe it there rather than on the screens. await, login and context are inherited helpers;
 * await polls until its condition holds.
 */
package com.eltero.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.support.v4.view.ViewPager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import com.eltero.camper.R
import com.eltero.data.ApiTest
import com.eltero.data.MAYA
import com.eltero.data.UserRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginFlowTest : ApiTest() {

    /**
     * setup runs create, start, resume and the first layout, so views can be looked up at once.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun loginScreen(intent: Intent? = null) = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /**
     * The drawer entries as their toString text, in list order.
     */
    private fun drawer(activity: Activity) = activity.findViewById<ListView>(R.id.left_drawer_list).adapter.let { a ->
        (0 until a.count).map { a.getItem(it).toString() }
    }

    @Test
    fun startShowsDrawerAndScheduleWithLoginOnTop() {
        val activity = main()
        val pager = activity.findViewById<ViewPager>(R.id.schedule_pager)
        // Slots come from the server asynchronously, so the pager's adapter stays empty until they
        // arrive.
        await { (pager.adapter?.count ?: 0) > 0 }
        assertEquals(listOf("Schedule", "Family Sessions", "Open Spaces", "Favorites", "Speakers", "Map", "Sponsors",
                context.getString(R.string.sign_in)), drawer(activity))
        assertEquals("9:00 AM", pager.adapter!!.getPageTitle(0))
        // A first start with no one logged in opens the login screen over the main screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginMarksEmptyFieldsToastsWrongPasswordAndClosesOnSuccess() {
        val activity = loginScreen()
        val user = activity.findViewById<EditText>(R.id.login_username)
        val password = activity.findViewById<EditText>(R.id.login_password)
        // Clicking with both fields empty sets an error on each field.
        activity.findViewById<android.view.View>(R.id.login_button).performClick()
        assertNotNull(user.error)
        assertNotNull(password.error)

        user.setText(MAYA)
        password.setText("wrong")
        activity.findViewById<android.view.View>(R.id.login_button).performClick()
        // The server rejects the wrong password, so the toast comes only after the response.
        await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.login_error), ShadowToast.getTextOfLatestToast())
        assertFalse(UserRepository.getInstance().isLoggedIn())

        password.setText("Campfire-2026")
        activity.findViewById<android.view.View>(R.id.login_button).performClick()
        // Success finishes the screen with RESULT_OK for the activity that opened it.
        await { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(UserRepository.getInstance().isLoggedIn())
    }

    @Test
    fun skippedLoginIsNotOpenedAgain() {
        val activity = loginScreen()
        // The guest button finishes the screen straight away, so no await is needed.
        activity.findViewById<android.view.View>(R.id.guest_login_button).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        // A new main screen then starts no login activity, which shows the skip is remembered.
        assertNull(shadowOf(main()).nextStartedActivity)
    }

    @Test
    fun deepLinkTokenLogsIn() {
        // The token is in the URI fragment after "#", and expires_in counts seconds.
        val activity = loginScreen(Intent(Intent.ACTION_VIEW, Uri.parse("camper://login#access_token=abc&expires_in=3600")))
        assertTrue(UserRepository.getInstance().isLoggedIn())
        // The stored token is sent as a Bearer Authorization header.
        assertEquals("Bearer abc", UserRepository.getAuthHeaders()["Authorization"])
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // On success from a deep link, the screen also starts MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun deepLinkWithoutATokenLeavesTheLoginScreenOpen() {
        // A fragment with an error and no access_token shows the generic error toast and leaves
        // the screen open.
        val activity = loginScreen(Intent(Intent.ACTION_VIEW, Uri.parse("camper://login#error=access_denied")))
        assertFalse(UserRepository.getInstance().isLoggedIn())
        assertEquals(context.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun providerNoticeOpensTheProviderPageAndTakesTheTokenFromTheRedirect() {
        val activity = loginScreen()
        activity.findViewById<android.view.View>(R.id.login_github).performClick()
        // Confirming the provider notice is what opens the web dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<WebView>(R.id.web_view) != null }
        val view = ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.web_view)
        val web = shadowOf(view)
        // The assertion message is the loaded URL, so a failure shows what was actually requested.
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("ExternalLogin?provider=GitHub&"))

        // Calling onPageFinished directly simulates the provider's redirect. The client must take
        // access_token from the URL fragment.
        web.webViewClient.onPageFinished(view,
                "https://www.eventsite.example/#access_token=xyz&token_type=bearer&expires_in=3600")
        assertEquals("Bearer xyz", UserRepository.getAuthHeaders()["Authorization"])
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signOutFromTheDrawer() {
        // Logging in first means the new main screen opens no login screen on top.
        login()
        val activity = main()
        assertNull(shadowOf(activity).nextStartedActivity)
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        // While logged in, the last drawer entry becomes sign out.
        assertEquals(context.getString(R.string.sign_out), drawer(activity).last())

        val list = activity.findViewById<ListView>(R.id.left_drawer_list)
        // Position 7 is the eighth entry, the account row after the seven screen entries.
        // performItemClick needs a row view, the position and the id.
        list.performItemClick(list.adapter.getView(7, null, list), 7, 7)
        assertFalse(UserRepository.getInstance().isLoggedIn())
        assertEquals(context.getString(R.string.signed_out), ShadowToast.getTextOfLatestToast())
        // Signing out starts MainActivity again, and the captured intent builds the new instance.
        val restart = shadowOf(activity).nextStartedActivity
        val again = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        assertEquals(context.getString(R.string.sign_in), drawer(again).last())
        // After sign-out, the login screen is not opened again either.
        assertNull(shadowOf(again).nextStartedActivity)
    }
}
