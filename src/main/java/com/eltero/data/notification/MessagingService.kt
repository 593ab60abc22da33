/*
 * Firebase messaging service that turns each incoming notification payload into a system
 * notification; every other override here only forwards to the base class.
 */
package com.eltero.data.notification

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.eltero.camper.R

class MessagingService : FirebaseMessagingService(){

    /**
     * Title and body come from the message's notification payload; a message with data only shows
     * nothing. The large icon is decoded from the launcher mipmap on every message.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val notification = remoteMessage.notification ?: return

        val logMessage = "onMessageReceived() ${notification.body}"
        Log.d(this.javaClass.name, logMessage)
        // The small icon is the sponsors drawable and the large icon the launcher bitmap; title
        // and body are passed as received, even when the payload leaves one of them out.
        val builder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_sponsors)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(notification.title)
                .setContentText(notification.body)

        val mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With the fixed id 0, each new message replaces the previous notification instead of
        // stacking, so only the latest one stays visible.
        mNotifyMgr.notify(0, builder.build())

    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }

    /**
     * This override only defers to the base class; the token saving shown here lives in
     * InstanceIdService.onTokenRefresh.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
    }

    override fun onSendError(msgId: String?, exception: Exception?) {
        super.onSendError(msgId, exception)
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
    }


}
