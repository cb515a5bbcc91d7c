// Part of the Android host stand-in (see AndroidHost): runs the main looper while the app waits for the stand-in
// server, and starts the screen an activity asked for, as Android's activity manager would.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

public final class Screens {

    private Screens() {
    }

    /** Runs the main looper for this long, letting the answers of the stand-in server arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (at most 20 s); answers whether it came. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** The next screen that this activity started (permission requests and such passed over), or null within 20 s. */
    public static Intent nextStarted(Activity from) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the screen this activity starts and creates it, as Android would. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = nextStarted(from);
        if (next == null) throw new IllegalStateException(from.getClass().getSimpleName() + " started no screen");
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
