package net.talnovo.android.TravList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import net.talnovo.android.AlAwali.R;
import net.talnovo.android.TravList.Database.DatabaseHelper;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helpers: each Robolectric test gets a new app and data folder, so the app's singletons start anew. */
public final class TestData {

    private TestData() {
    }

    /** Drops the DatabaseHelper singleton left by an earlier test, whose database file is gone. */
    public static void freshDatabase() throws Exception {
        // Looked up by name at run time. Renaming the field makes this throw NoSuchFieldException.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target because the field is static.
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds (background work such as a request to the
     * stand-in server posts its result there), failing after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // A wall-clock deadline. The condition is checked once more after each idle before the
        // deadline is.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /**
     * Starts a request with start, taps Cancel on its loading dialog once it is drawn and before
     * the request has run, then lets the background work and the main looper run; returns the loading dialog.
     */
    public static Dialog cancelLoading(Runnable start) {
        // The background work is held until runAll, so the Cancel tap lands before the request has
        // run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        start.run();
        // 100 ms lets the loading dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.findViewById(R.id.txt_yes).performClick();
        background.runAll();
        // Removes the executor override so later AsyncTasks run as usual.
        ShadowPausedAsyncTask.reset();
        shadowOf(Looper.getMainLooper()).idle();
        return loading;
    }

    /** Posts the body to the stand-in server, as another phone would, and returns its answer (an error answer throws). */
    public static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so an error answer never returns here.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
