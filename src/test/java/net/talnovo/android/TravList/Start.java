package net.talnovo.android.TravList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import net.talnovo.android.TravList.SplashScreen.SplashScreenActivity;
import net.talnovo.android.TravList.Util.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

/**
 * The start: runs the app in Robolectric as a device would. The stand-in server starts and the
 * app's hosts point at it, the App is created, SplashScreenActivity is launched from the
 * launcher, the services it starts run, its two seconds pass, and the screen then showing is
 * drawn to a PNG file, whose path and activity name are printed.
 */
public class Start {

    /** Where the screen is drawn. */
    public static final File SCREEN = new File("target/screen.png");

    public static void main(String[] args) {
        // Runs Device through JUnit so the Robolectric runner builds the sandbox. The exit code is
        // 0 only when every test passes.
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the app from the launcher and returns the screen showing after the splash. */
    public static Activity launch(Intent extras) throws IOException {
        StandInServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) launcher.putExtras(extras);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        runStartedServices();
        // The splash's two seconds pass on the looper's clock, with no real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    public static Activity next(Activity from) {
        // This is null when nothing was started, and the next line then throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            runStartedServices();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs each service the app has started since the last call, as the system would. */
    public static void runStartedServices() {
        ShadowApplication app = shadowOf(App.instance);
        // getNextStartedService removes each intent it returns. Services started by a service run
        // here are picked up in the same loop.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // An IntentService is created, handles the intent and is destroyed. Any other
                // service gets a start command with flags 0 and startId 1.
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(type, intent).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Lets the services' results posted to the main looper run before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity's window into a PNG file. */
    public static void draw(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, because createBitmap throws on a zero width or height, which a view not
        // yet laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The start as a Robolectric run. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Device {
        @Test
        public void start() throws IOException {
            Activity screen = launch(null);
            draw(screen, SCREEN);
            System.out.println("Showing " + screen.getClass().getSimpleName() + ", drawn to " + SCREEN.getAbsolutePath());
        }
    }
}
