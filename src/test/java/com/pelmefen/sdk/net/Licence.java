package com.pelmefen.sdk.net;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import appserver.SdkPlatform;

/** Test support: the SDK as an app starts it, with its licence refused by the server stand-in. */
public class Licence {
    public static final String APP_ID = "app-7", APP_KEY = "key-7", APP_SECRET = "secret-7";

    /** Starts the server stand-in, then WorkSDK.init as in a fresh app process, and waits for the refusal. */
    public static AppServer refused(Context app) throws Exception {
        AppServer server = SdkPlatform.serve(AppServer.start(0));
        Field initialized = WorkSDK.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        WorkSDK.init(app, APP_ID, APP_KEY, APP_SECRET);
        until(() -> WorkSDK.hasPref(WorkSDK.signature));
        return server;
    }

    /** Runs the main looper (its clock 20 ms a step) until the condition holds, at most 8 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }
}
