/*
 * Drives the picture editor under Robolectric. openEditor saves a grey input and a red output
 * bitmap as temp files, shows PictureViewerFragment as after a colorization, and taps edit to
 * reach PictureEditorFragment. The editor shows eleven slider rows and a GPUImageView whose filter
 * is a GPUImageFilterGroup holding one filter per row in the same order, so row i drives filter i.
 * The tests drag sliders with synthetic touch events and read the filters' private float fields by
 * reflection to check how slider values map to filter parameters and labels. They then check that
 * reset restores the defaults and that clear returns to the viewer with no edit recorded.
 */
package com.dalrarel.colorizememories.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import app.imaging.ImageUtils;
import app.viewmodel.ProductViewModel;
import com.dalrarel.colorizememories.MainActivity;
import com.dalrarel.colorizememories.R;
import com.google.android.material.slider.Slider;
import java.lang.reflect.Field;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J8 editor. Done is not tested: GPUImage.getBitmapWithFilterApplied() waits for the GL thread,
 * which never draws here (no surface, no EGL natives), so the click blocks for ever.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureEditorTest {

    private MainActivity activity;

    private Fragment shown() {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Result screen (as after a colorization) -> its edit button -> the editor. */
    private Fragment openEditor() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reports OpenGL ES 2.0 (major version in the high 16 bits) in the device configuration
        // before the editor builds its GPUImageView.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(activity.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);
        // The grey input and red output have the same 40×30 size, and saveTempBitmaps must return
        // true before the viewer is shown.
        Bitmap in = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        in.eraseColor(Color.GRAY);
        Bitmap out = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.RED);
        assertTrue(ImageUtils.Companion.saveTempBitmaps(activity, in, out, out));
        activity.replaceFragment(PictureViewerFragment.newInstance("colorization"));
        // The viewer opens in colorization mode and its edit button replaces it with the editor.
        // shown() idles between the steps so each transaction commits.
        shown().requireView().findViewById(R.id.edit_button).performClick();
        Fragment editor = shown();
        assertTrue(editor instanceof PictureEditorFragment);
        return editor;
    }

    /**
     * Rows are the direct children of filters_list, in the same order as the filter group.
     */
    private static View row(Fragment editor, int i) {
        return ((ViewGroup) editor.requireView().findViewById(R.id.filters_list)).getChildAt(i);
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    /** A finger drag along the slider from x0 to x1 (inside a ScrollView it starts on the move). */
    private static void drag(View row, float x0, float x1) {
        Slider slider = row.findViewById(R.id.slider);
        // Touching at mid-height keeps the events on the slider's track.
        float y = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events are DOWN at x0, MOVE to x1 and UP at x1, 10 ms apart, in view coordinates. An
        // x1 beyond either end clamps the slider to its minimum or maximum, which is how the tests
        // hit 0 and 100 exactly.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    private static List<GPUImageFilter> filters(Fragment editor) {
        GPUImageView picture = editor.requireView().findViewById(R.id.picture);
        // The cast assumes the view's filter is a GPUImageFilterGroup and throws otherwise.
        return ((GPUImageFilterGroup) picture.getFilter()).getFilters();
    }

    /**
     * The filters keep their parameters in private float fields, read here by name. A wrong name
     * throws NoSuchFieldException.
     */
    private static float param(Object filter, String name) throws Exception {
        Field f = filter.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(filter);
    }

    @Test
    public void slidersDriveTheirFiltersAndLabels() throws Exception {
        Fragment editor = openEditor();
        List<GPUImageFilter> group = filters(editor);
        // Eleven filters, one per row, and the last two are both highlight/shadow filters: row 9
        // drives shadows on filter 9 and row 10 drives highlights on filter 10.
        Class<?>[] expected = {GPUImageBrightnessFilter.class, GPUImageExposureFilter.class,
                GPUImageContrastFilter.class, GPUImageSaturationFilter.class, GPUImageVibranceFilter.class,
                GPUImageGammaFilter.class, GPUImageSharpenFilter.class, GPUImageWhiteBalanceFilter.class,
                GPUImageVignetteFilter.class, GPUImageHighlightShadowFilter.class,
                GPUImageHighlightShadowFilter.class};
        assertEquals(expected.length, group.size());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], group.get(i).getClass());
        // Stored slider values are pushed before any touch: vignette 100 -> start 0.75 (none shown)
        assertEquals(0.75f, param(group.get(8), "vignetteStart"), 1e-6);

        View brightness = row(editor, 0);
        assertEquals("0", label(brightness));
        drag(brightness, brightness.getWidth() / 2f, -50);     // to 0: brightness -1, label stretched
        // The slider runs 0 to 100 with 50 as neutral. Slider 0 gives brightness (0 − 50) / 50 =
        // −1 and label (0 − 50) × 2 = −100.
        assertEquals(0f, ((Slider) brightness.findViewById(R.id.slider)).getValue(), 0);
        assertEquals(-1f, param(group.get(0), "brightness"), 1e-6);
        assertEquals("-100", label(brightness));

        View shadows = row(editor, 9), highlights = row(editor, 10);
        drag(shadows, 0, shadows.getWidth() + 50);              // shadows 0 -> 100: label raw
        drag(highlights, highlights.getWidth(), -50);          // highlights 100 -> 0
        // Each drag moves only its own filter's parameter. Filter 9's shadows goes to 1 while its
        // highlights reads 1, and filter 10's highlights goes to 0 while its shadows reads 0.
        assertEquals(1f, param(group.get(9), "shadows"), 1e-6);
        assertEquals(1f, param(group.get(9), "highlights"), 1e-6);
        assertEquals(0f, param(group.get(10), "highlights"), 1e-6);
        assertEquals(0f, param(group.get(10), "shadows"), 1e-6);
        // Shadows and highlights labels show the raw slider value, unlike brightness, whose label
        // is scaled.
        assertEquals("100", label(shadows));
        assertEquals("0", label(highlights));
    }

    @Test
    public void resetRestoresDefaultsAndClearGoesBackWithoutEdit() throws Exception {
        Fragment editor = openEditor();
        View brightness = row(editor, 0);
        drag(brightness, brightness.getWidth() / 2f, -50);
        assertEquals("-100", label(brightness));

        // After reset the row is fetched again rather than reusing the earlier view reference.
        editor.requireView().findViewById(R.id.reset_button).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(11, ((ViewGroup) editor.requireView().findViewById(R.id.filters_list)).getChildCount());
        brightness = row(editor, 0);
        assertEquals("0", label(brightness));
        assertEquals(50f, ((Slider) brightness.findViewById(R.id.slider)).getValue(), 0);
        assertEquals(0f, param(filters(editor).get(0), "brightness"), 1e-6);
        // Defaults after reset: the brightness slider is at 50 with label 0 and filter 0, the
        // vignette label is 100, and the highlights slider is at 100.
        assertEquals("100", label(row(editor, 8)));
        assertEquals(100f, ((Slider) row(editor, 10).findViewById(R.id.slider)).getValue(), 0);

        // Clear leaves the editor for the viewer without recording an edit: didEditResult is false
        // and the filter list in the activity-scoped ProductViewModel is empty.
        editor.requireView().findViewById(R.id.fab_clear).performClick();
        assertTrue(shown() instanceof PictureViewerFragment);
        ProductViewModel model = new ViewModelProvider(activity).get(ProductViewModel.class);
        assertFalse(model.getDidEditResult().getValue());
        assertTrue(model.getFilters().getValue().isEmpty());
    }
}
