package mivetec.zanimljivageografija;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers that advance Robolectric's paused main looper: until polls a condition while running
 * queued main-thread tasks, and tap clicks a view and then moves the clock one second ahead so
 * delayed posts run.
 */
public final class Waits {
    private Waits() {}

    /** Runs the main looper until the condition holds (Room and AsyncTask work on real threads). */
    public static void until(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked before the deadline, so one that already
        // holds returns at once.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            // The short sleep gives background threads time to post their results.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Clicks and runs the main looper past the click animation, where the screens act. */
    public static void tap(View view) {
        view.performClick();
        // idleFor moves the looper's clock forward, running tasks posted with delays of up to one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }
}
