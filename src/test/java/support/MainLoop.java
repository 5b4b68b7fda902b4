package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the main looper for the tests, keeping what its tasks threw. */
public final class MainLoop {
    public static final List<Throwable> thrown = new ArrayList<>();

    /** Runs the main looper until the condition holds, or five seconds have passed; true if it holds. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    public static void idleFor(Duration duration) {
        run(() -> shadowOf(Looper.getMainLooper()).idleFor(duration));
    }

    /** Runs a step that may run the main looper. */
    public static void run(Runnable step) {
        try {
            step.run();
        } catch (Throwable t) {
            thrown.add(t);
        }
    }
}
