package vn.telbeto.nasiagps2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

/**
 * Runs the tracking server's replacement (stubs/server) for the tests, on its sample fleet around the test classes
 * that extend this, and waits on the app as a user would.
 */
public abstract class TrackServerProcess {
    private static Process process;

    @BeforeClass
    public static void startSample() throws Exception {
        start("stubs/server/fleet.txt");
    }

    static void start(String dataFile) throws Exception {
        stop();
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/TrackServer.java", dataFile)
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        assertTrue("TrackServer did not start: " + line, line != null && line.startsWith("TrackServer:"));
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** Lets the app's threads and the main looper run, 100 ms at a time, until done holds (30 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Fails unless the activity's 10 s refresh timer was cancelled. */
    static void assertTimerCancelled(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("myTimer");
        field.setAccessible(true);
        try {
            ((Timer) field.get(activity)).schedule(new TimerTask() {
                public void run() {
                }
            }, 0);
        } catch (IllegalStateException cancelled) {
            return;
        }
        fail("the refresh timer still runs");
    }
}
