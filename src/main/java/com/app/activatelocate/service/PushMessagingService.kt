/*
 * Stores each new FCM token as DEVICE_TOKEN. Each data message is copied once into a Bundle, which
 * is reused for the broadcast and the tap intent. Unless the open chat takes the message, a
 * high-importance notification is posted on the alerts channel, using the title and message
 * fields.
 */
package com.app.activatelocate.service

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.app.activatelocate.R
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.ui.activity.LandingActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

// Push messages: a chat one goes to the open chat ("chatpage") or to the Landing badge ("com.update.chat_count") with a notification;
// any other refreshes the Landing alerts ("status_update") with a notification whose tap shows it on LandingActivity (the data as extras).
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Preferences.init(this)
        Preferences.saveData("DEVICE_TOKEN", token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Preferences.init(this)
        val data = message.data
        val extras = Bundle()
        data.forEach { (key, value) -> extras.putString(key, value) }
        val chat = data["type"] == "chat" || data["type"] == "group"
        // The "chat" preference decides the chat route. For example, type "group" with chat false
        // goes to com.update.chat_count and still gets a notification.
        val action = if (!chat) "status_update" else if (Preferences.getData("chat", false)) "chatpage" else "com.update.chat_count"
        sendBroadcast(Intent(action).setPackage(packageName).putExtras(extras))
        if (action == "chatpage") return
        val tap = Intent(this, LandingActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Chat taps open LandingActivity without the message data.
        if (!chat) tap.putExtras(extras)
        // The millisecond time, truncated to Int, is both the notification id and the
        // PendingIntent request code. A later message therefore gets its own notification and tap
        // intent instead of replacing the last one.
        val id = System.currentTimeMillis().toInt()
        val manager = NotificationManagerCompat.from(this)
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_HIGH).setName(getString(R.string.alerts)).build()
        )
        manager.notify(
            id, NotificationCompat.Builder(this, CHANNEL).setSmallIcon(R.drawable.alet)
                .setContentTitle(data["title"]).setContentText(data["message"]).setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, tap, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .build()
        )
    }

    companion object {
        const val CHANNEL = "alerts"
    }
}
