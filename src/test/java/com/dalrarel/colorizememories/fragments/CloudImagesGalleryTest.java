/*
 * Tests the cloud gallery, which lists a user's processed images from Firestore, under
 * Robolectric. Before each test FirebaseAuth's current user is cleared, so launch signs in afresh,
 * and that uid scopes every document the test writes. Documents go into a mode's collection
 * through put(); the gallery is then opened via the bottom navigation, and listed() waits for the
 * RecyclerView to bind them. The first test covers the empty state, refresh, a still-generating
 * item, opening a finished item into PictureViewerFragment and back navigation. The second covers
 * long-press selection, toggling, and deleting both the Firestore documents and their Storage
 * files.
 */
package com.dalrarel.colorizememories.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.ui.binding.CloudImagesBinding;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CloudImagesGalleryTest {
    private MainActivity activity;
    private String uid;
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void start() throws Exception {
        // A fresh anonymous user on start, so documents of other tests are not listed
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Each round sleeps 10 ms for background work and advances the main looper by 20 ms so posted
     * callbacks run, for up to 300 rounds. The final assertTrue makes a timeout fail the test
     * here.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idles first so that pending fragment transactions commit before the container is read.
     */
    private Fragment shown() {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The gallery lists the collection of the mode selected before it, so the mode item is
     * selected first, and only when it differs, and my_works second. For example, R.id.restoration
     * leads to restored_images.
     */
    private CloudImagesBinding openGallery(int modeItem) {
        var nav = activity.getBinding().bottomNavigation;
        if (nav.getSelectedItemId() != modeItem) nav.setSelectedItemId(modeItem);
        shown();
        nav.setSelectedItemId(R.id.my_works);
        return ((CloudImagesGalleryFragment) shown()).getBinding();
    }

    /**
     * Writes a blank square PNG of size×size pixels to the cache directory and returns its path.
     * The tests tell images apart by width, for example 8 for the grey source and 16 for the
     * colour one.
     */
    private String image(String name, int size) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Every document gets id, the current uid as userId and jobId "job-" + id. The extra fields
     * are read as name/value pairs, so an odd count makes fields[i + 1] go out of bounds.
     */
    private void put(String collection, String id, String... fields) {
        // Map.of gives an immutable map, so it is copied into a HashMap before the extra fields
        // are put.
        Map<String, Object> doc = new HashMap<>(Map.of("id", id, "userId", uid, "jobId", "job-" + id));
        for (int i = 0; i < fields.length; i += 2) doc.put(fields[i], fields[i + 1]);
        // The write is not awaited; the gallery only sees it on its next load, which the tests
        // trigger by opening or refreshing.
        db.collection(collection).document(id).set(doc);
    }

    /**
     * This is null until the RecyclerView has laid out a view holder for that position.
     */
    private View item(CloudImagesBinding b, int position) {
        var holder = b.cloudImagesList.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The list counts as settled when the adapter holds exactly count items, the last one has a
     * bound view and the spinner has stopped. For 0, only the count and the spinner matter.
     */
    private void listed(CloudImagesBinding b, int count) throws InterruptedException {
        waitFor(() -> b.cloudImagesList.getAdapter().getItemCount() == count
                && (count == 0 || item(b, count - 1) != null) && !b.swipeRefresh.isRefreshing());
    }

    @Test
    public void listsRefreshesAndOpensAnImage() throws Exception {
        CloudImagesBinding b = openGallery(R.id.colorization);
        listed(b, 0);
        assertEquals(View.VISIBLE, b.emptyListView.getVisibility());

        put("colorized_images", "c1", "srcGrey", image("grey.png", 8), "srcColor", image("color.png", 16));
        put("colorized_images", "c2"); // no output yet
        // This document is written without put() so that its userId belongs to someone else. It
        // must stay unlisted, which is why two items are expected, not three.
        db.collection("colorized_images").document("c3").set(Map.of("id", "c3", "userId", "someone-else", "srcColor", "x"));
        // Pull to refresh (the spinner's end-of-animation call, which Robolectric does not draw)
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The private listener is read from the field and invoked on the test thread, which runs
        // the same refresh as the gesture.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(b.swipeRefresh)).onRefresh();
        listed(b, 2);
        assertEquals(View.GONE, b.emptyListView.getVisibility());
        // c1 lists first and has srcColor, so its loader is hidden; c2 has no output and shows the
        // loader.
        assertEquals(View.GONE, item(b, 0).findViewById(R.id.generating_loader).getVisibility());
        assertEquals(View.VISIBLE, item(b, 1).findViewById(R.id.generating_loader).getVisibility());

        // Still generating: a warning, nothing loads
        item(b, 1).performClick();
        shown();
        // The snackbar text is found under the gallery root. The overlay staying GONE shows that
        // no load started.
        TextView warning = b.getRoot().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.cloud_image_being_generated), warning.getText().toString());
        assertEquals(View.GONE, b.overlay.getVisibility());

        item(b, 0).performClick();
        // The overlay appears immediately on click, while the images are fetched, before the
        // viewer replaces the gallery.
        assertEquals(View.VISIBLE, b.overlay.getVisibility());
        waitFor(() -> shown() instanceof PictureViewerFragment);
        var options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header and fills outWidth without allocating pixels.
        // Widths 16 and 8 show which source was copied to which temp file.
        BitmapFactory.decodeFile(new File(activity.getFilesDir(), "tmp_output.jpg").getPath(), options);
        assertEquals(16, options.outWidth); // the colour image is the output
        BitmapFactory.decodeFile(new File(activity.getFilesDir(), "tmp_input.jpg").getPath(), options);
        assertEquals(8, options.outWidth);

        // The first back press pops the viewer and returns to the gallery.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown() instanceof CloudImagesGalleryFragment);
        activity.getOnBackPressedDispatcher().onBackPressed(); // loading is over: back leaves the gallery
        assertTrue(shown() instanceof PictureLoaderFragment);
    }

    @Test
    public void selectsAndDeletesImages() throws Exception {
        // objects is the private path-to-bytes map inside the FirebaseStorage instance. The test
        // seeds it and later checks which keys are gone.
        Field objects = FirebaseStorage.class.getDeclaredField("objects");
        objects.setAccessible(true);
        @SuppressWarnings("unchecked") var stored = (Map<String, byte[]>) objects.get(FirebaseStorage.getInstance());
        String src = image("out.png", 8);
        // Three restorations with their files in Storage; the first and last get deleted
        for (String id : new String[] {"r1", "r2", "r3"}) {
            put("restored_images", id, "srcInput", src, "srcOutput", src, "filenameInput", "in.jpg", "filenameOutput", "out.jpg");
            // Keys follow app_images/<uid>/job-<id>/<filename>, mirroring each document's userId,
            // jobId, filenameInput and filenameOutput fields.
            stored.put("app_images/" + uid + "/job-" + id + "/in.jpg", new byte[1]);
            stored.put("app_images/" + uid + "/job-" + id + "/out.jpg", new byte[1]);
        }
        CloudImagesBinding b = openGallery(R.id.restoration);
        listed(b, 3);

        // The long click starts selection mode, selecting item 0 and showing the delete button;
        // after that, plain clicks toggle an item's selection.
        assertTrue(item(b, 0).performLongClick());
        assertEquals(View.VISIBLE, b.deleteButton.getVisibility());
        assertEquals(View.VISIBLE, item(b, 0).findViewById(R.id.overlay_selected).getVisibility());
        item(b, 1).performClick();
        item(b, 1).performClick(); // toggled off again
        assertEquals(View.GONE, item(b, 1).findViewById(R.id.overlay_selected).getVisibility());
        item(b, 2).performClick();

        // Delete asks for confirmation first. Idling lets the dialog show before its positive
        // button is pressed.
        b.deleteButton.performClick();
        shown();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // r1 and r3 were selected, so one row remains, and the delete button hides once the
        // selection ends.
        listed(b, 1);
        assertEquals(View.GONE, b.deleteButton.getVisibility());
        // Only r2 keeps its document and both Storage files; r1 and r3 lose all three.
        for (String id : new String[] {"r1", "r2", "r3"}) {
            boolean kept = id.equals("r2");
            assertEquals(kept, db.collection("restored_images").document(id).get().getResult().exists());
            assertEquals(kept, stored.containsKey("app_images/" + uid + "/job-" + id + "/in.jpg"));
            assertEquals(kept, stored.containsKey("app_images/" + uid + "/job-" + id + "/out.jpg"));
        }
    }
}
