/*
 * Exercises MainActivity's sign-in at start-up and its bottom navigation under Robolectric. shown
 * idles the main looper before reading the container, because fragment transactions are committed
 * later, on the looper.
 */
package com.dalrarel.colorizememories;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.dalrarel.colorizememories.fragments.CloudImagesGalleryFragment;
import com.dalrarel.colorizememories.fragments.PictureLoaderFragment;
import com.dalrarel.colorizememories.fragments.SettingsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static Fragment shown(MainActivity activity) {
        shadowOf(getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void startSignsInAnonymously() throws Exception {
        // Nobody signed in yet, as on a first start
        Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // After the idle, the sign-in has completed, the user is anonymous, and the auth view
        // model holds that same instance.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertSame(FirebaseAuth.getInstance().getCurrentUser(),
                activity.getAuthenticationViewModel().getCurrentUser().getValue());
    }

    @Test
    public void bottomNavigationSwitchesModesWorksAndSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = activity.getBinding().bottomNavigation;

        // Each pick must show a loader whose mode argument matches its item.
        String[] modes = {"restoration", "resolution", "colorization"};
        int[] items = {R.id.restoration, R.id.resolution, R.id.colorization};
        for (int i = 0; i < modes.length; i++) {
            nav.setSelectedItemId(items[i]);
            Fragment fragment = shown(activity);
            assertTrue(fragment instanceof PictureLoaderFragment);
            assertEquals(modes[i], fragment.requireArguments().getString("mode"));
        }

        // "My works" (the loader's cloud-works button selects it) lists the works of the mode last shown
        nav.setSelectedItemId(R.id.resolution);
        // The loader's cloud images button must go through the bottom bar, which leaves my works
        // selected.
        shown(activity).requireView().findViewById(R.id.cloud_images_button).performClick();
        Fragment gallery = shown(activity);
        assertEquals(R.id.my_works, nav.getSelectedItemId());
        assertTrue(gallery instanceof CloudImagesGalleryFragment);
        assertEquals("resolution", gallery.requireArguments().getString("mode"));

        // The loader's settings button selects the settings item
        nav.setSelectedItemId(R.id.colorization);
        shown(activity).requireView().findViewById(R.id.settings_button).performClick();
        assertTrue(shown(activity) instanceof SettingsFragment);
        assertEquals(R.id.settings, nav.getSelectedItemId());

        // Back returns to the screen that settings replaced
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(activity) instanceof PictureLoaderFragment);
    }
}
