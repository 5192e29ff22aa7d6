/*
 * Handles Firebase Cloud Messaging pushes. A message with "image_processed" becomes a toast while
 * the app is visible, or otherwise a system notification that deep-links to the cloud images
 * gallery. The service observes the process lifecycle from onCreate to onDestroy, so the ON_START
 * and ON_STOP callbacks keep isForeground current for onMessageReceived to choose the branch.
 * Refreshed tokens go to the application's repository.
 */
package com.dalrarel.colorizememories

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import app.model.BillingManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavDeepLinkBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class FCMService : FirebaseMessagingService(), LifecycleObserver {
    /**
     * Stays false until the process lifecycle delivers ON_START, and is reset by ON_STOP.
     */
    private var isForeground: Boolean = false

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("FCMService", "Notification received")
        // The "currentStatus" key is checked first, so a message carrying both keys never shows an
        // image notice; a message with neither key does nothing.
        if (remoteMessage.data.containsKey("currentStatus")) {
            remoteMessage.data["currentStatus"]?.let {
                val gson: Gson = Gson()
                try {
                    // Malformed JSON throws JsonSyntaxException, which the catch below swallows.
                    val subscription: BillingManager.Subscription = gson.fromJson(it, BillingManager.Subscription::class.java)
                } catch (exception: JsonSyntaxException) {
                    // Malformed subscription data is ignored
                }
            }
            Log.e("FCMService", "Invalid subscription data")
        } else if (isForeground && remoteMessage.data.containsKey("image_processed")) {
            // onMessageReceived does not run on the main thread, so the toast is posted to the
            // main looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(applicationContext, getString(R.string.cloud_image_ready), Toast.LENGTH_LONG).show()
            }
        } else if (!isForeground && remoteMessage.data.containsKey("image_processed")) {
            // Example: "resolution" picks the resolution graph and "restoration" the restoration
            // graph; any other value, or a missing one, falls back to the colorization graph.
            val targetGraphId = remoteMessage.data["image_processed"]?.let {
                when (it) {
                    "resolution" -> R.navigation.nav_graph_resolution
                    "restoration" -> R.navigation.nav_graph_restoration
                    else -> R.navigation.nav_graph_colorization
                }
            } ?: R.navigation.nav_graph_colorization
            // Opens the cloud images gallery of the graph the processed image belongs to
            val pendingIntent = NavDeepLinkBuilder(this)
                .setComponentName(MainActivity::class.java)
                .setGraph(targetGraphId)
                .setDestination(R.id.cloud_images_gallery_fragment)
                .createPendingIntent()
            // Android 8+ shows a notification only on an existing channel; making it again changes
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager::class.java).createNotificationChannel(NotificationChannel(
                    getString(R.string.default_notification_channel_id), getString(R.string.notification_image_ready_title), NotificationManager.IMPORTANCE_DEFAULT))
            }
            val builder = NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setContentTitle(getString(R.string.notification_image_ready_title))
                .setContentText(getString(R.string.notification_image_ready_body))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
            // The id is the current time in milliseconds truncated to Int, so it usually differs
            // each time and a new notification rarely replaces an earlier one.
            NotificationManagerCompat.from(this).notify(System.currentTimeMillis().toInt(), builder.build())
        }
    }

    override fun onNewToken(token: String) {
        Log.d("FCMService", "FCM Token refreshed")
        token?.let{
            (application as ColorizeMemoriesApplication).repository.saveInstanceId(it)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // addObserver replays events up to the current state, so ON_START arrives at once if the
        // app is already visible.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the process lifecycle stops calling into this service.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onForegroundStart() {
        isForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onForegroundStop() {
        isForeground = false
    }
}
