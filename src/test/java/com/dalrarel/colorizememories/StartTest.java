/*
 * Launches MainActivity under Robolectric and checks the first screen: the container holds a
 * PictureLoaderFragment in colorization mode, the bottom navigation agrees, a sample picture
 * exists in the files directory and is published through PictureLoaderViewModel, and the picture
 * view ends up with a drawable.
 */
package com.dalrarel.colorizememories;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalrarel.colorizememories.fragments.PictureLoaderFragment;
import com.dalrarel.colorizememories.viewmodel.PictureLoaderViewModel;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsColorizationLoaderWithSamplePicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof PictureLoaderFragment);
        assertEquals("colorization", fragment.requireArguments().getString("mode"));
        assertEquals(R.id.colorization, activity.getBinding().bottomNavigation.getSelectedItemId());

        File sample = new File(activity.getFilesDir(), "tmp_colorization_image.jpg");
        assertTrue(sample.isFile());
        // This asks the activity's ViewModelStore, so the value checked is the one the app
        // published at activity scope.
        PictureLoaderViewModel viewModel = new ViewModelProvider(activity).get(PictureLoaderViewModel.class);
        assertEquals(sample, viewModel.getPictureFile().getValue());

        // Glide decodes off the main thread and posts the bitmap back
        ImageView picture = fragment.requireView().findViewById(R.id.picture);
        // Each round sleeps 20 ms of real time for the decoding thread, then advances the paused
        // main looper by 20 ms so the posted result runs. The loop stops at the first drawable, or
        // after 100 rounds (about 2 s each way).
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(picture.getDrawable());
    }
}
