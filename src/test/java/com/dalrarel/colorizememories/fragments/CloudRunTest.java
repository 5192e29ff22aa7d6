/*
 * Runs cloud jobs from each mode's run button under Robolectric, against a local
 * ColorizeBackendServer started for every test. setUp turns the emulated internet on, launches
 * MainActivity, deletes the user's document and lets FCMService.onNewToken create it again. run()
 * clicks run, confirms the restoration dialog, and polls ColorizationViewModel until a
 * WorkerResult arrives. The tests then compare that result with the backend's upload directory,
 * the per-mode Firestore collections, the monthlyCloudImages counter and the last visible
 * snackbar. Separate tests cover being offline, a missing user document, a reached free quota and
 * a stopped server.
 */
package com.dalrarel.colorizememories.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.model.WorkerResult;
import colorize.backend.ColorizeBackendServer;
import com.dalrarel.colorizememories.FCMService;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;
import com.dalrarel.colorizememories.viewmodel.ColorizationViewModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.remoteconfig.ktx.RemoteConfigKt;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** J5: cloud runs from the run button, through the backend stand-in, to the Firestore document. */
@RunWith(RobolectricTestRunner.class)
public class CloudRunTest {
    private ColorizeBackendServer server;
    private MainActivity activity;
    private DocumentReference userDoc;

    @Before
    public void setUp() {
        // tearDown stops the server. failedUploadShowsErrorAndStoresNothing stops it early and
        // nulls the field, which tearDown's null check allows for.
        server = ColorizeBackendServer.start(ColorizeBackendServer.DEFAULT_PORT);
        setInternet(true);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // A fresh users/<uid> document, created by the app's own token path
        userDoc = FirebaseFirestore.getInstance().collection("users")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The document is deleted through a batch commit. The token call below must bring it back,
        // which the assertion then checks.
        FirebaseFirestore.getInstance().batch().delete(userDoc).commit();
        // The service is built only to call onNewToken. Idling afterwards lets the write's
        // callbacks run before the document is read.
        Robolectric.buildService(FCMService.class).create().get().onNewToken("token");
        shadowOf(getMainLooper()).idle();
        assertTrue(userDoc.get().getResult().exists());
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Replaces the active network's capabilities with a fresh set, adding INTERNET only when on is
     * true, so false leaves a network with no capabilities at all.
     */
    private static void setInternet(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Each round sleeps 25 ms and advances the looper by 25 ms, for up to 400 rounds (about 10 s
     * of each). It then returns without failing, so callers must check the outcome themselves.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /**
     * Selecting a navigation item swaps the container's fragment; idling commits the transaction
     * before it is read.
     */
    private Fragment showMode(int item) {
        activity.getBinding().bottomNavigation.setSelectedItemId(item);
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks run (answering yes to the scratch question) and waits for the backend's answer. */
    private WorkerResult run(Fragment loader, String mode) throws InterruptedException {
        // Looked up with the loader fragment as owner, so the result polled below comes from that
        // fragment's ViewModelStore.
        ColorizationViewModel vm = new ViewModelProvider(loader).get(ColorizationViewModel.class);
        loader.requireView().findViewById(R.id.run_button).performClick();
        shadowOf(getMainLooper()).idle();
        // Only restoration asks the scratch question, and answering yes is what puts
        // with_scratch=1 into the uploaded job.
        if (mode.equals("restoration")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> vm.getCloudJobResult().getValue() != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // usage update, snackbar shown
        return vm.getCloudJobResult().getValue();
    }

    /** The text of the snackbar shown last (the newest is added last). */
    private static String lastSnackbar(View view) {
        String found = view.getId() == com.google.android.material.R.id.snackbar_text && view.isShown()
                ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String s = lastSnackbar(((ViewGroup) view).getChildAt(i));
            if (s != null) found = s;
        }
        return found;
    }

    /**
     * getResult() is read right after get(), so the task must already be complete; otherwise Tasks
     * throws IllegalStateException.
     */
    private static List<DocumentSnapshot> docs(String collection, String field, String value) {
        return FirebaseFirestore.getInstance().collection(collection).whereEqualTo(field, value)
                .get().getResult().getDocuments();
    }

    /**
     * Returns null when the document lacks the field. Callers read the value as a Number because
     * Firestore returns integers as Long.
     */
    private Object monthlyImages() {
        return userDoc.get().getResult().getData().get("monthlyCloudImages");
    }

    @Test
    public void eachModeUploadsAndStoresItsJob() throws Exception {
        // The three arrays run in parallel: a mode name, its Firestore collection and its
        // navigation item share one index.
        String[] modes = {"colorization", "restoration", "resolution"}, collections =
                {"colorized_images", "restored_images", "resolution_images"};
        int[] items = {R.id.colorization, R.id.restoration, R.id.resolution};
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (int i = 0; i < modes.length; i++) {
            WorkerResult result = run(showMode(items[i]), modes[i]);
            // Each job must leave exactly one document carrying its jobId in the mode's
            // collection, owned by the current uid.
            List<DocumentSnapshot> stored = docs(collections[i], "jobId", result.getJobId());
            assertEquals(modes[i], 1, stored.size());
            assertEquals(uid, stored.get(0).getData().get("userId"));
            // The backend keeps each upload in a folder named after the job id, holding
            // job.properties. Its mode, user_id and scratch entries show what the app sent.
            String job = new String(Files.readAllBytes(
                    new File(new File(server.getUploadDir(), result.getJobId()), "job.properties").toPath()));
            assertTrue(job, job.contains("mode=" + modes[i]) && job.contains("user_id=" + uid));
            if (modes[i].equals("restoration")) assertTrue(job, job.contains("with_scratch=1"));
            // The counter grows by one per run across modes: 1, 2 and 3 after the colorization,
            // restoration and resolution runs.
            assertEquals(i + 1, ((Number) monthlyImages()).intValue()); // MonthlyUsageUpdater
            assertEquals(activity.getString(R.string.generating_image_in_cloud), lastSnackbar(activity.getWindow().getDecorView()));
        }
        assertEquals(List.of("token"), userDoc.get().getResult().getData().get("fcmTokens")); // count updated, not set
    }

    @Test
    public void offlineRunShowsMessageThenScreenIsUsableAgain() throws Exception {
        // The internet is switched off before the fragment is shown, so the click meets a network
        // without INTERNET.
        setInternet(false);
        Fragment loader = showMode(R.id.colorization);
        loader.requireView().findViewById(R.id.run_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_internet_connection), lastSnackbar(activity.getWindow().getDecorView()));
        // After the offline message, every picker and cloud button and every navigation item must
        // be enabled again, so the aborted run leaves no control locked.
        for (int id : new int[] {R.id.gallery_button, R.id.camera_button, R.id.cloud_button, R.id.cloud_images_button}) {
            assertTrue(loader.requireView().findViewById(id).isEnabled());
        }
        Menu menu = activity.getBinding().bottomNavigation.getMenu();
        for (int i = 0; i < menu.size(); i++) assertTrue(menu.getItem(i).isEnabled());

        setInternet(true);
        // The same fragment, now back online, must complete a normal run with a non-empty job id.
        WorkerResult result = run(loader, "colorization");
        assertFalse(result.getJobId().isEmpty());
    }

    @Test
    public void runWithoutUserDocumentShowsErrorAndFreesScreen() {
        // The user document is removed, so the run has no document to work with.
        FirebaseFirestore.getInstance().batch().delete(userDoc).commit();
        Fragment loader = showMode(R.id.colorization);
        loader.requireView().findViewById(R.id.run_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_generating_colorized_image_in_cloud),
                lastSnackbar(activity.getWindow().getDecorView()));
        assertTrue(loader.requireView().findViewById(R.id.gallery_button).isEnabled());
        // An empty upload directory shows that the failure came before anything was sent.
        assertEquals(0, server.getUploadDir().list().length);
    }

    @Test
    public void freeLimitReachedOpensSubscriptionWithoutUpload() throws Exception {
        // The limit is read from Remote Config, not hard-coded. Setting the counter to it puts the
        // user exactly at the limit, which must block the run.
        long limit = RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE).getLong("free_monthly_cloud_images");
        userDoc.update(Map.of("monthlyCloudImages", limit));
        Fragment loader = showMode(R.id.resolution);
        loader.requireView().findViewById(R.id.run_button).performClick();
        // waitFor does not fail on timeout, so the assertion below is what catches a screen that
        // never switched.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionFragment);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SubscriptionFragment);
        assertEquals(0, server.getUploadDir().list().length);
        // A null job result and an unchanged counter show the run stopped before the upload and
        // before usage was counted.
        assertNull(new ViewModelProvider(loader).get(ColorizationViewModel.class).getCloudJobResult().getValue());
        assertEquals(limit, ((Number) monthlyImages()).longValue());
    }

    @Test
    public void failedUploadShowsErrorAndStoresNothing() throws Exception {
        // With the server stopped the upload cannot connect. Nulling the field keeps tearDown from
        // stopping it a second time.
        server.stop();
        server = null;
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Counted before the run, so the check below compares against whatever documents this uid
        // already has.
        int stored = docs("colorized_images", "userId", uid).size();
        WorkerResult result = run(showMode(R.id.colorization), "colorization");

        assertFalse(result.getErrorMessage().isEmpty());
        assertTrue(result.getJobId() == null || result.getJobId().isEmpty());
        assertEquals(stored, docs("colorized_images", "userId", uid).size());
        assertEquals(activity.getString(R.string.error_generating_colorized_image_in_cloud),
                lastSnackbar(activity.getWindow().getDecorView()));
        // The document recreated in setUp has no monthlyCloudImages field, so null means the
        // failed run counted no usage.
        assertNull(monthlyImages());
    }
}
