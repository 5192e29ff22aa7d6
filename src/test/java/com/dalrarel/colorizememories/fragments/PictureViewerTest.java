/*
 * Checks the screen that shows a colorized picture: comparing with the input, sharing through the
 * app's FileProvider, and downloading into MediaStore when the watermark is off. open() saves
 * three solid temp bitmaps, input, output and edit, in distinct colours and shapes, as a finished
 * run does. It then swaps in PictureViewerFragment and waits for it to load them. Colours identify
 * what a file holds, and shapes identify what is on screen, since bitmaps loaded through Glide
 * carry no pixels here. Preference counters and flags are read back to check what the screen
 * records.
 */
package com.dalrarel.colorizememories.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore.Images.Media;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.imaging.ImageUtils;
import app.viewmodel.ProductViewModel;
import com.dalrarel.colorizememories.ColorizeMemoriesApplication;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Legacy graphics (native has no Linux Arm runtime): drawText draws no pixels, so the watermark
// isn't visible in files; Glide's bitmaps hold no pixels, so they're told apart by aspect ratio.
@RunWith(RobolectricTestRunner.class)
public class PictureViewerTest {

    /** FileProvider keeps its path roots in a static cache; each test has its own data folder. */
    @org.junit.Before
    public void clearFileProviderCache() throws Exception {
        // Reached by reflection and emptied, so FileProvider resolves its roots against this
        // test's files folder.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
    /**
     * Pure blue, red and green differ by 255 on at least one channel, so near() with its tolerance
     * of 40 cannot mistake one for another.
     */
    private static final int INPUT = Color.BLUE, OUTPUT = Color.RED, EDITED = Color.GREEN;
    private MainActivity activity;
    private View root;

    private static Bitmap solid(int color, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Compares only the centre pixel, each channel within 40. JPEG compression shifts the channels
     * slightly, so exact equality would fail on saved files.
     */
    private static boolean near(Bitmap b, int expected) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(c) - Color.red(expected)) < 40
                && Math.abs(Color.green(c) - Color.green(expected)) < 40
                && Math.abs(Color.blue(c) - Color.blue(expected)) < 40;
    }

    /**
     * Throws a ClassCastException while the picture has no BitmapDrawable, so it is called only
     * after open() has waited for one.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.picture)).getDrawable()).getBitmap();
    }

    /** As the runs and the gallery do: temp bitmaps saved, then the result screen replaces the loader. */
    private void open(boolean edited) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Marks the intro as already shown, so nothing covers the screen during the test.
        prefs().edit().putBoolean("showcase_colorized_intro_109", true).commit();
        // The shapes are input 32x48 (2:3), output 48x48 (1:1) and edit 48x16 (3:1). When edited
        // is false, the edit slot holds another copy of the output.
        ImageUtils.Companion.saveTempBitmaps(activity, solid(INPUT, 32, 48), solid(OUTPUT, 48, 48),
                edited ? solid(EDITED, 48, 16) : solid(OUTPUT, 48, 48));
        // This flag decides whether the screen shows the edit or the output.
        new ViewModelProvider(activity).get(ProductViewModel.class).getDidEditResult().setValue(edited);
        activity.replaceFragment(PictureViewerFragment.newInstance("colorization"));
        ImageView picture = null, bg = null;
        // Waits up to 150 rounds of 20 ms for the picture to hold a BitmapDrawable and the
        // background any drawable. The fragment's view is looked up again each round, since it
        // exists only after the transaction has run.
        for (int i = 0; i < 150 && (bg == null || !(picture.getDrawable() instanceof BitmapDrawable)
                || bg.getDrawable() == null); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            root = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
            picture = root.findViewById(R.id.picture);
            bg = root.findViewById(R.id.picture_bg);
        }
        assertNotNull(bg.getDrawable()); // the blurred background
    }

    private SharedPreferences prefs() {
        return ((ColorizeMemoriesApplication) activity.getApplication()).getPreferences();
    }

    /**
     * Depth-first search of the view tree for a visible TextView with exactly this text. This is
     * how the advice tip is found without knowing its id.
     */
    private static boolean textShown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (textShown(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void touch(View v, int action) {
        // Touches at (5, 5), inside the button. The event is obtained from a pool, so it is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, 5, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void compareShowsInputWhilePressedThenTheEdit() throws Exception {
        open(true);
        // A 3:1 ratio matches only the 48x16 edit, not the square output.
        assertEquals(3f, (float) shown().getWidth() / shown().getHeight(), 0.1f); // the edit, not the output
        View compare = root.findViewById(R.id.compare_button);
        touch(compare, MotionEvent.ACTION_DOWN);
        // While the button is held down, the input is shown. On release, the edit comes back.
        assertTrue(near(shown(), INPUT));
        touch(compare, MotionEvent.ACTION_UP);
        assertTrue(near(shown(), EDITED));
    }

    @Test
    public void shareWritesJpegAndStartsChooserThroughProvider() throws Exception {
        open(false);
        // A square picture is the output, since open(false) saved no distinct edit.
        assertEquals(shown().getWidth(), shown().getHeight()); // the output
        // The watermark starts selected.
        assertTrue(root.findViewById(R.id.watermark_button).isSelected());
        root.findViewById(R.id.share_button).performClick();

        // Sharing writes exactly one file ending in -color-share.jpg to the files folder, holding
        // the output's red.
        File[] written = activity.getFilesDir().listFiles((d, n) -> n.endsWith("-color-share.jpg"));
        assertEquals(1, written.length);
        assertTrue(near(BitmapFactory.decodeFile(written[0].getPath()), OUTPUT));

        // The share is wrapped in a chooser, whose EXTRA_INTENT is the ACTION_SEND itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri uses the app's own provider authority, and reading it through the content
        // resolver gives back the output.
        assertEquals("com.dalrarel.colorizememories.provider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(near(BitmapFactory.decodeStream(in), OUTPUT));
        }
        // The shared-or-downloaded counter goes from absent (read as 0) to 1.
        assertEquals(1L, prefs().getLong("output_images_shared_downloaded", 0L));
    }

    @Test
    public void downloadWithoutWatermarkFallsBackToWatermarkedMediaStoreFile() throws Exception {
        open(false);
        View watermark = root.findViewById(R.id.watermark_button);
        String advice = activity.getString(R.string.remove_watermark_advice);
        // Turning the watermark off shows the advice. A second of idle lets the advice appear.
        watermark.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(watermark.isSelected());
        assertTrue(textShown(activity.getWindow().getDecorView(), advice));

        root.findViewById(R.id.download_button).performClick();
        // The overlay blocks the screen while the ad loads. It hides once the load ends, whether
        // or not the load succeeded.
        assertEquals(View.VISIBLE, root.findViewById(R.id.overlay).getVisibility()); // rewarded ad loading
        shadowOf(getMainLooper()).idle(); // the ad stand-in's load fails: watermarked download
        assertEquals(View.GONE, root.findViewById(R.id.overlay).getVisibility());

        String[] columns = {Media._ID, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.RELATIVE_PATH};
        // The download leaves exactly one MediaStore row: a JPEG ending in -output.jpg under
        // Pictures/Colorize Memories.
        try (Cursor c = activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(1).endsWith("-output.jpg"));
            assertEquals("image/jpeg", c.getString(2));
            assertTrue(c.getString(3).startsWith("Pictures/Colorize Memories"));
            Uri uri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertTrue(near(BitmapFactory.decodeStream(in), OUTPUT));
            }
        }
        // Downloads count in the same counter as shares.
        assertEquals(1L, prefs().getLong("output_images_shared_downloaded", 0L));

        // the advice is shown only the first time the watermark is turned off
        assertTrue(prefs().getBoolean("remove_watermark_advice_seen_109", false));
        // Turning the watermark on and off again shows no advice, because the seen flag is already
        // stored.
        watermark.performClick();
        watermark.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(textShown(activity.getWindow().getDecorView(), advice));
    }
}
