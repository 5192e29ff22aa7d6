/*
 * Runs the app once under Robolectric on a fixed phone screen and writes what its window shows to
 * target/screenshot.png. The backend server starts first, and the startup provider is created by
 * hand before the activity. The main looper is then idled so that posted and delayed work runs
 * before the window is drawn.
 */
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.startup.InitializationProvider;

import colorize.backend.ColorizeBackendServer;
import com.dalrarel.colorizememories.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app in Robolectric, its host: the colorize backend stand-in first, then MainActivity
 * as Android launches it (Application, then the startup provider), and saves a screenshot of the window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        ColorizeBackendServer.start(ColorizeBackendServer.DEFAULT_PORT);
        // Android creates the manifest's content providers at process start; Robolectric doesn't
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalrarel.colorizememories.androidx-startup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty steps of 100 ms move the main looper's clock two seconds in all, running the
        // delayed tasks that fall due in that time.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a width or height of zero would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
