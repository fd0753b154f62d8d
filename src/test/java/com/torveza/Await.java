package com.torveza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits (at most 10 s) for an answer that arrives on another thread and is handed to the main looper.
 */
public class Await {

    public static void until(BooleanSupplier done) {
        until(done, Duration.ZERO);
    }

    /** The same, moving the main looper's clock by step each time (for answers behind delayed posts). */
    public static void until(BooleanSupplier done, Duration step) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** Lets answers that the server held land on the main looper once it lets go: real time passes, the looper's clock does not. */
    public static void answersLand() {
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
