package com.galveno.huazai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Drives the screens as the start command does: the main looper runs in step with the clock, and
 * an activity the app starts is opened.
 */
public final class Screens {

    private Screens() {
    }

    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        while (!done.getAsBoolean()) {
            if (last - start > 30_000_000_000L) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
    }

    /** The next activity the app starts that matches, skipping others. */
    public static Intent started(String what, Predicate<Intent> match) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(what, () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (match.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The launch of another app of the robot. */
    public static Intent launched(String pkg) throws InterruptedException {
        return started(pkg, i -> i.getComponent() != null && pkg.equals(i.getComponent().getPackageName()));
    }

    /** The screen of that class that the app started, opened. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent intent = started(type.getSimpleName(), i -> i.getComponent() != null
                && type.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup();
    }
}
