/*
 * Drives MainActivity's picture-loading screen through its gallery, camera, device/cloud and
 * guided-tour paths under Robolectric. Each test starts a fresh activity and clicks the real
 * buttons. It then answers each started activity with ShadowActivity.receiveResult, so the
 * screen's result handling runs as it would after a real picker, camera or crop screen. The test
 * JPEG is 4:1, so a 4:1 bitmap on screen can only come from the picked file. The activity's view
 * model and preference file are read back to check what the screen stored.
 */
package com.dalrarel.colorizememories.fragments;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;
import androidx.lifecycle.ViewModelProvider;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;
import com.dalrarel.colorizememories.viewmodel.PictureLoaderViewModel;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yalantis.ucrop.UCropActivity;
import java.io.*;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PictureLoaderTest {

    /** FileProvider keeps its path roots in a static cache; each test has its own data folder. */
    @org.junit.Before
    public void clearFileProviderCache() throws Exception {
        // The field is private, so it is reached by reflection. Emptying it makes the next
        // FileProvider lookup rebuild its roots from this test's files folder rather than one left
        // by an earlier test.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due by then. idle(0) runs
     * only what is already due, such as the work a click posts.
     */
    private static void idle(int ms) { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private static MainActivity start() {
        // setup() runs create, start, resume and visible. The two idle seconds let delayed
        // start-up work, such as the tour's first target, run before a test looks at the views.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2000);
        return a;
    }

    /**
     * A provider scoped to the activity returns the same instance the screen uses, so the test
     * reads the screen's own state.
     */
    private static PictureLoaderViewModel model(MainActivity a) { return new ViewModelProvider(a).get(PictureLoaderViewModel.class); }

    private static boolean toured(Activity a) {
        // True once the colorization tour has been finished. Mode 0 is MODE_PRIVATE, and false is
        // returned while the key is absent.
        return a.getSharedPreferences("main_preferences", 0).getBoolean("showcase_picture_loader_colorization", false);
    }

    /** An 80x20 JPEG: 4:1, unlike the 4:3 samples. */
    private static void jpeg(OutputStream out) throws IOException {
        // try (out) closes the caller's stream even when compress throws. The decoded file stays
        // 80 by 20, the 4:1 shape the tests look for.
        try (out) { Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out); }
    }

    /** Answers the crop start with what the UCrop stand-in's activity returns. */
    private static void answerCrop(ShadowActivity shadow) {
        // Takes the activity started after the picked or captured picture. It must be the crop
        // screen, or the test fails before any result is sent.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Only create() is run, which is enough for the crop screen to set its result. That result
        // code and intent are then fed back to the loader.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void galleryPickIsCroppedStoredAndShown() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        View gallery = activity.findViewById(R.id.gallery_button);
        gallery.performClick(); // storage permission not granted: no picker
        idle(0);
        // No picker was started while the permission was missing.
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        gallery.performClick();
        idle(0);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // a picture that cannot be read: error snackbar, nothing changes
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.gallery/images/0")));
        // Half a second lets the failed read post its snackbar before its text is read.
        idle(500);
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_opening_picture_from_gallery), snackbar.getText().toString());
        assertNull(shadow.getNextStartedActivityForResult());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        jpeg(new FileOutputStream(picked));
        Uri uri = Uri.parse("content://media.gallery/images/1"); // the gallery serves it as a stream
        // Every open of this uri returns a new stream on the saved file. The checked IOException
        // is wrapped because the supplier cannot throw it.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try { return new FileInputStream(picked); } catch (IOException e) { throw new UncheckedIOException(e); }
        });
        gallery.performClick();
        idle(0);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        answerCrop(shadow);

        // After the crop, the picture is in tmp_image.jpg in the files folder, and the view model
        // points at that same file.
        File tmp = new File(activity.getFilesDir(), "tmp_image.jpg");
        assertTrue(tmp.isFile());
        assertEquals(tmp, model(activity).getPictureFile().getValue());
        ImageView picture = activity.findViewById(R.id.picture);
        Bitmap shown = null;
        // The picture is decoded off the main thread, so each round sleeps in real time and then
        // idles the looper. This runs for up to 250 rounds of 20 ms, about 5 seconds, until the
        // shown bitmap is 4:1 like the 80x20 file. A 4:3 sample shown earlier does not end the
        // loop.
        for (int i = 0; i < 250 && (shown == null || shown.getWidth() != 4 * shown.getHeight()); i++) {
            Thread.sleep(20);
            idle(20);
            if (picture.getDrawable() instanceof BitmapDrawable) shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        }
        assertEquals(4 * shown.getHeight(), shown.getWidth());
    }

    @Test
    public void cameraPhotoIsCroppedAndSet() throws Exception {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        activity.findViewById(R.id.camera_button).performClick();
        idle(0);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent carries the uri the camera must write to. Writing the JPEG through
        // that uri fills tmp_taken_photo.jpg.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(activity.getContentResolver().openOutputStream(output)); // the camera app writes the photo
        File taken = new File(activity.getFilesDir(), "tmp_taken_photo.jpg"), tmp = new File(activity.getFilesDir(), "tmp_image.jpg");
        // The size is read before the result is sent, so it can be compared with the cropped file
        // afterwards.
        long size = taken.length();
        assertTrue(size > 0);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        answerCrop(shadow);
        // An equal length means tmp_image.jpg holds the photo's bytes after the crop. The taken
        // photo is removed once it has been used.
        assertEquals(size, tmp.length());
        assertFalse(taken.exists());
        assertEquals(tmp, model(activity).getPictureFile().getValue());
    }

    /**
     * Checks both signs of the mode together: isOffline in the view model, and the cloud images
     * button, which is GONE while offline and VISIBLE otherwise.
     */
    private static void offline(PictureLoaderViewModel model, View cloudWorks, boolean offline) {
        assertEquals(offline, model.isOffline().getValue());
        assertEquals(offline ? View.GONE : View.VISIBLE, cloudWorks.getVisibility());
    }

    @Test
    public void deviceCloudToggle() {
        MainActivity activity = start();
        PictureLoaderViewModel model = model(activity);
        View cloudWorks = activity.findViewById(R.id.cloud_images_button);
        View device = activity.findViewById(R.id.device_button), cloud = activity.findViewById(R.id.cloud_button);
        // Cloud is the starting mode.
        offline(model, cloudWorks, false);
        device.performClick();
        offline(model, cloudWorks, true);
        cloud.performClick();
        offline(model, cloudWorks, false);

        // cloud mode switched off remotely: a cloud tap falls back to the device option
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("cloud_mode_enabled", false));
        cloud.performClick();
        offline(model, cloudWorks, true);
        // The toggle group follows the fallback, so the device button ends up checked.
        assertTrue(((Checkable) device).isChecked());
    }

    /**
     * TapTargetView adds itself as the last child of the window's decor view. Any other last child
     * means no tour is showing, and null is returned.
     */
    private static TapTargetView tour(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? (TapTargetView) last : null;
    }

    @Test
    public void colorizationTourIsStoredOnceFinished() {
        MainActivity activity = start();
        // The tour highlights these four targets in this order, and the flag must stay false until
        // the last one is tapped.
        for (int id : new int[]{R.id.img_quality_buttons_area, R.id.gallery_button, R.id.camera_button, R.id.run_button}) {
            assertFalse(toured(activity));
            TapTargetView tour = tour(activity);
            View target = activity.findViewById(id);
            int[] at = new int[2], origin = new int[2];
            target.getLocationOnScreen(at);
            tour.getLocationOnScreen(origin);
            // The tap point is the target's centre in the tour view's coordinates: the target's
            // screen position minus the tour's, plus half the target's size. For example, a 100 by
            // 40 target at (300, 500) under a tour at (0, 60) gives (350, 460).
            float x = at[0] - origin[0] + target.getWidth() / 2f, y = at[1] - origin[1] + target.getHeight() / 2f;
            long now = SystemClock.uptimeMillis(); // the user taps the highlighted target
            tour.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            tour.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Two seconds let the tour animate and show its next target.
            idle(2000);
        }
        assertNull(tour(activity));
        assertTrue(toured(activity));
        assertNull(tour(start())); // next start: not shown again
    }
}
