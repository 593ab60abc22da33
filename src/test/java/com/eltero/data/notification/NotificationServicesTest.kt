/*
 * Starts the messaging and instance-id services directly with intents carrying message extras. The
 * notifications shown are then read through Robolectric's NotificationManager shadow, and the
 * stored token through PreferenceStore.
 */
package com.eltero.data.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationCompat
import com.eltero.util.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServicesTest {

  private val context = RuntimeEnvironment.getApplication()

  /**
   * The intent becomes the service's start intent; startCommand runs onStartCommand with flags 0
   * and start id 1.
   */
  private fun deliver(extras: Intent) =
      Robolectric.buildService(MessagingService::class.java, extras).create().startCommand(0, 1)

  @Test
  fun messageShowsOneNotificationThatTheNextReplaces() {
    deliver(Intent().putExtra("title", "Keynote moved").putExtra("body", "Now in the Crown Palm room"))
    deliver(Intent().putExtra("title", "Lunch").putExtra("body", "Served at noon"))

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val shown = shadowOf(manager).allNotifications
    // Two messages leave a single notification holding the second one's title and text, so each
    // message must replace the previous notification instead of adding one.
    assertEquals(1, shown.size)
    assertEquals("Lunch", shown[0].extras.getString(NotificationCompat.EXTRA_TITLE))
    assertEquals("Served at noon", shown[0].extras.getString(NotificationCompat.EXTRA_TEXT))
  }

  @Test
  fun messageWithDataOnlyShowsNothing() {
    // A message carrying data but no title or body must post nothing.
    deliver(Intent().putExtra("session", "101"))

    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    assertEquals(0, shadowOf(manager).allNotifications.size)
  }

  @Test
  fun tokenRefreshStoresATokenAndKeepsItOverABlankOne() {
    fun refresh(token: String) = Robolectric.buildService(InstanceIdService::class.java,
        Intent().putExtra("token", token)).create().startCommand(0, 1)

    refresh("token-1")
    assertEquals("token-1", PreferenceStore.getString("firebase_token", ""))
    // A whitespace-only token must leave the stored token unchanged.
    refresh(" ")
    assertEquals("token-1", PreferenceStore.getString("firebase_token", ""))
  }
}
