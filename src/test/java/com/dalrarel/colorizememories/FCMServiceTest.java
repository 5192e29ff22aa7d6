/*
 * Drives the messaging service under Robolectric against the app's Firebase setup. The tests cover
 * saving a token to the user document, a message while the app is in the foreground, and a message
 * while it is not. Each test idles the main looper so that posted tasks and fragment transactions
 * finish before its asserts. The last test follows the notification's saved intent into a new
 * MainActivity to check which screen it opens.
 */
package com.dalrarel.colorizememories;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;

import app.data.LoadingState;
import com.dalrarel.colorizememories.fragments.CloudImagesGalleryFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {
    /**
     * A new service for each test, created after the anonymous sign-in.
     */
    private FCMService service;

    @Before
    public void setUp() {
        // The idle lets the sign-in complete; the token test reads the user's uid from it.
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(getMainLooper()).idle();
        service = Robolectric.buildService(FCMService.class).create().get();
    }

    @Test
    public void newTokenIsSavedOnceToUserDocument() {
        // users/<uid> of the signed-in user, the document the service writes tokens to.
        DocumentReference userDoc = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The in-memory store outlives a test: start from a missing user document
        FirebaseFirestore.getInstance().batch().delete(userDoc).commit();

        service.onNewToken("token-1");
        shadowOf(getMainLooper()).idle();
        // Checked between the calls, so the first save has finished before the same token is sent
        // again.
        assertFalse(LoadingState.Companion.getInstance().isLoading().getValue()); // created
        // A repeat of the same token must not add a second entry; the list below holds it once.
        service.onNewToken("token-1");
        shadowOf(getMainLooper()).idle();

        // Read with getResult directly, because after the idle the task has already completed.
        DocumentSnapshot snapshot = userDoc.get().getResult();
        assertTrue(snapshot.exists());
        // fcmTokens holds the token exactly once, and both createdAt and updatedAt must be set.
        assertEquals(List.of("token-1"), snapshot.getData().get("fcmTokens"));
        assertNotNull(snapshot.getData().get("createdAt"));
        assertNotNull(snapshot.getData().get("updatedAt"));
        // The loading flag must be false again after the repeat too.
        assertFalse(LoadingState.Companion.getInstance().isLoading().getValue());
    }

    @Test
    public void foregroundMessageShowsToastInsteadOfNotification() {
        // Android creates the startup provider (ProcessLifecycleOwner) at process start
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalrarel.colorizememories.androidx-startup");
        // setup takes the activity to resumed, so the process counts as in the foreground.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RemoteMessage message = new RemoteMessage.Builder("x").addData("image_processed", "resolution").build();
        service.onMessageReceived(message);
        shadowOf(getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // In the foreground the message shows a cloud_image_ready toast and posts no notification.
        assertEquals(context.getString(R.string.cloud_image_ready), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // Stopped, the app is in the background (after the owner's delay) and gets the notification
        controller.pause().stop();
        // idleFor advances the clock so that the owner's delayed stop event runs; idle alone would
        // not move time forward.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.onMessageReceived(message);
        // There is no idle after this call: the notification is already posted when
        // onMessageReceived returns.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void backgroundMessageNotifiesAndOpensModeGallery() {
        // No activity is started in this test, so the app counts as in the background.
        service.onMessageReceived(new RemoteMessage.Builder("x")
                .addData("image_processed", "restoration").build());
        shadowOf(getMainLooper()).idle();

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        // The notification uses the app's default channel, and that channel must have been
        // created.
        String channel = context.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));

        // The saved intent is what the notification would start; launching MainActivity with it
        // runs the deep-link path of onCreate.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof CloudImagesGalleryFragment);
        // restoration from the message must become the gallery's mode argument, with my works
        // selected.
        assertEquals("restoration", fragment.requireArguments().getString("mode"));
        assertEquals(R.id.my_works, activity.getBinding().bottomNavigation.getSelectedItemId());
    }
}
