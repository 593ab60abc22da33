/*
 * Fetches the external login links online, then offline, and expects the same URLs to come back
 * from the repository's cached copy.
 */
package com.eltero.data

import com.eltero.model.Link
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginRepositoryTest : ApiTest() {

    private fun externalLogins() =
        call<List<Link>> { LoginRepository.getInstance().getExternalLogins(context, "/", it) }.value!!.map { it.url!! }

    @Test
    fun externalLoginsFallBackToTheCachedList() {
        // This first call must reach the server so that there is a list to fall back on.
        val urls = externalLogins()
        assertTrue(urls.any { it.contains("provider=Google") })
        offline()
        assertEquals(urls, externalLogins())
    }
}
