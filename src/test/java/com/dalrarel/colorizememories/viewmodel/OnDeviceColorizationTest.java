/*
 * Runs an on-device colorization end to end, and checks what happens when a picture cannot be
 * loaded. The first test prepares tmp_image.jpg and the images counter, clicks device then run,
 * and waits for the result screen. It then checks the counter, the saved temp files and the
 * colours of the output. The second test calls ColorizationViewModel.colorizeImage directly with
 * an unconfined dispatcher and reads the error result it publishes.
 */
package com.dalrarel.colorizememories.viewmodel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import app.ModelLoader;
import app.model.ColorizationResult;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;
import com.dalrarel.colorizememories.fragments.PictureViewerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Dispatchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnDeviceColorizationTest {

    /**
     * Polls up to 300 rounds of 20 ms real sleep plus 20 ms of looper time, about 6 seconds. It
     * returns quietly on timeout, so the caller's own assertion reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A JPEG photo of the given size and orientation tag: light grey left half, dark grey right half. */
    private static File photo(File file, int width, int height, String orientation) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++) picture.setPixel(x, y, x < width / 2 ? 0xFFC8C8C8 : 0xFF3C3C3C);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the greys near their values, inside the tolerance of 6 checked
            // later.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written into the saved file after compress, since Bitmap.compress
        // writes no EXIF.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return file;
    }

    /**
     * The largest channel minus the smallest: 0 for a pure grey, larger the more tinted the
     * colour. For example, 0xFFC8A090 gives 200 - 144 = 56.
     */
    private static int spread(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    @Test
    public void deviceRunColorizesPictureAndOpensResultScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The picked picture, upright, at the model's input size (image_size_for_model default 256)
        photo(new File(context.getFilesDir(), "tmp_image.jpg"), 256, 256, "1");
        // Third image: the interstitial is due (color_images_per_ad = 3); its failed load goes on to the run
        context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE).edit()
                .putLong("output_images_generated", 3L).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets start-up work settle before the buttons are clicked.
        shadowOf(getMainLooper()).idle();
        // Device mode makes the run use the on-device model.
        activity.findViewById(R.id.device_button).performClick();
        activity.findViewById(R.id.run_button).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PictureViewerFragment);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof PictureViewerFragment);
        // The counter moves from 3 to 4: the image is counted even though the ad before it failed
        // to load.
        assertEquals(4L, context.getSharedPreferences("main_preferences", Context.MODE_PRIVATE)
                .getLong("output_images_generated", 0L));
        assertTrue(new File(context.getFilesDir(), "tmp_edited.jpg").isFile());
        // The run saves its input and output as temp files. The input is read back to check its
        // grey levels, and the output to check its tint.
        Bitmap input = BitmapFactory.decodeFile(new File(context.getFilesDir(), "tmp_input.jpg").getPath());
        Bitmap output = BitmapFactory.decodeFile(new File(context.getFilesDir(), "tmp_output.jpg").getPath());
        assertEquals(256, output.getWidth());
        assertEquals(256, output.getHeight());
        // Grey in, tinted out (warm highlights, cool shadows), following the input's grey level
        int light = output.getPixel(64, 128), dark = output.getPixel(192, 128);
        // The input kept its grey levels, so any tint in the output comes from the run.
        assertEquals(0xC8, Color.green(input.getPixel(64, 128)), 6);
        assertEquals(0x3C, Color.green(input.getPixel(192, 128)), 6);
        assertTrue(Integer.toHexString(light), spread(light) > 30 && Color.red(light) > Color.blue(light));
        assertTrue(Integer.toHexString(dark), spread(dark) > 6);
        // The output keeps the input's brightness order: the light half stays more than 100 green
        // levels above the dark half.
        assertTrue(Color.green(light) - Color.green(dark) > 100);

        ImageView result = shown.requireView().findViewById(R.id.picture);
        // The result picture loads asynchronously, so it is awaited before the check.
        await(() -> result.getDrawable() != null);
        assertNotNull(result.getDrawable());
    }

    @Test
    public void pictureThatCannotBeLoadedGivesErrorAndBlankBitmap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A corrupt orientation tag (valid: 1 to 8) makes loading the picture throw
        File picture = photo(new File(app.getFilesDir(), "bad.jpg"), 40, 30, "9");
        ColorizationViewModel model = new ColorizationViewModel(app);
        // The unconfined dispatcher starts the work on the calling thread rather than a pool. 256
        // is the size the blank bitmap is expected to have below.
        model.colorizeImage(picture.getPath(), new ModelLoader(), 256, Dispatchers.getUnconfined());
        await(() -> model.getColorizedResult().getValue() != null);

        ColorizationResult failed = model.getColorizedResult().getValue();
        assertEquals(app.getString(R.string.error_general_restart_app), failed.getErrorMessage());
        Bitmap blank = failed.getColorizedImage();
        // On failure the result still carries a 256 by 256 bitmap whose centre has all colour
        // channels zero. The alpha byte is masked off, so any alpha passes.
        assertEquals(256, blank.getWidth());
        assertEquals(256, blank.getHeight());
        assertEquals(0, blank.getPixel(128, 128) & 0xFFFFFF);
    }
}
