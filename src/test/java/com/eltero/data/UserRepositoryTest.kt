/*
 * Covers UserRepository's login state and profile calls against the server: good and wrong
 * credentials, a non-English default locale, token expiry, and fetching, caching and updating the
 * profile.
 */
package com.eltero.data

import com.eltero.model.AuthToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class UserRepositoryTest : ApiTest() {
    private val users = UserRepository.getInstance()

    @Test
    fun loginWithGoodCredentialsLogsIn() {
        assertFalse(users.isLoggedIn())
        login()
        assertTrue(users.isLoggedIn())
    }

    @Test
    fun loginWorksOnADeviceInAnotherLanguage() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        // The default locale is restored in finally, so a failing login cannot leave German
        // formatting for later tests.
        try {
            login()
        } finally {
            Locale.setDefault(locale)
        }
        assertTrue(users.isLoggedIn())
    }

    @Test
    fun loginWithWrongCredentialsFails() {
        val result = call<String> { users.login(MAYA, "wrong", it, context) }
        assertNotNull(result.error)
        assertFalse(users.isLoggedIn())
    }

    @Test
    fun loggedInOnlyUntilTheTokenExpires() {
        // isLoggedIn must follow the saved token's expirationTime: a minute ahead counts as logged
        // in, one millisecond past does not.
        UserRepository.saveAuthToken(AuthToken().apply { accessToken = "t"; expirationTime = System.currentTimeMillis() + 60_000 })
        assertTrue(users.isLoggedIn())
        UserRepository.saveAuthToken(AuthToken().apply { accessToken = "t"; expirationTime = System.currentTimeMillis() - 1 })
        assertFalse(users.isLoggedIn())
    }

    @Test
    fun profileIsFetchedCachedAndUpdated() {
        login()
        val profile = await(users.getUserProfile(context, true))
        assertEquals("Maya", profile.firstName)
        offline()
        // With refresh false and no server reachable, the profile cached by the previous call must
        // be returned.
        assertEquals("Maya", await(users.getUserProfile(context, false)).firstName)
        online()
        profile.company = "Lakeside Labs"
        await(users.updateUserProfile(profile, context))
        // Passing true forces a fetch from the server, so the new company proves the update was
        // stored there.
        assertEquals("Lakeside Labs", await(users.getUserProfile(context, true)).company)
    }
}
