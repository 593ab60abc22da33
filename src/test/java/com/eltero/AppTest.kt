/*
 * Checks that the manifest's Application class is App, and that values written through
 * PreferenceStore survive another App.onCreate. It also checks that they land in the
 * SharedPreferences file named after the package.
 */
package com.eltero

import android.content.Context
import com.eltero.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppTest {

  @Test
  fun appStartsAndPreferencesOutliveTheStore() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is App)
    PreferenceStore.putString("auth_token", "token")
    PreferenceStore.putBoolean("skip_login", true)

    // Running onCreate again rebuilds the store. The asserts below show that it reopens the same
    // file rather than clearing it.
    app.onCreate()

    assertEquals("token", PreferenceStore.getString("auth_token", ""))
    assertTrue(PreferenceStore.getBoolean("skip_login", false))
    assertEquals("token", app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getString("auth_token", null))
  }
}
