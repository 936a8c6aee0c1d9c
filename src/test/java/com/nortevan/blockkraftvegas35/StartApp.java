package com.nortevan.blockkraftvegas35;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;

import adsconfig.ConfigServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: launches MainActivity under Robolectric, its host here, runs the main
 * looper's clock forward by -Dseconds simulated seconds, then pauses and destroys the activity.
 * With -Dconfig=FILE the config server stand-in serves that file first. The app's log and each
 * loading dialog that shows go to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Runs this class through JUnit so that the Robolectric runner supplies Android. The exit code
     * is 1 if the run fails.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches MainActivity and idles the main looper until the config task has finished. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // There is a 20-second real-time limit, and launch returns even if the config task has not
        // finished. Each round sleeps 10 ms of real time, then runs what was posted to the main
        // looper.
        long deadline = System.currentTimeMillis() + 20000;
        while (app.get().bazookaController.getStatus() != AsyncTask.Status.FINISHED
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return app;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Without -Dconfig no server runs, so the app takes the path for an unavailable config.
        String config = System.getProperty("config", "");
        ConfigServer server = config.isEmpty() ? null : new ConfigServer(Paths.get(config));
        ActivityController<MainActivity> app = launch();
        Dialog shown = null;
        // The default is 300 s. The clock moves in 100 ms steps, so a dialog shown during the step
        // from 4.2 s to 4.3 s prints as 4.2 s.
        for (long ms = 0; ms < Long.getLong("seconds", 300) * 1000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            // Compares by identity, so each dialog prints once.
            if (latest != shown && latest != null && latest.isShowing()) {
                shown = latest;
                System.out.printf("%.1f s: loading dialog shown%n", ms / 1000.0);
            }
        }
        // Pause comes before stop and destroy, the order Android uses.
        app.pause().stop().destroy();
        if (server != null) {
            server.stop();
            System.out.println("config server answered " + server.heads + " HEAD and " + server.gets + " GET");
        }
    }
}
