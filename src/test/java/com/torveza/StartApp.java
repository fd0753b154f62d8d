/*
 * Launches the app's launcher activity under Robolectric with AppServer running. It lets the
 * server's first answers settle, prints every visible text and, where native graphics exist,
 * writes a screenshot to target/start-screen.png. The custom runner Phone picks Robolectric's
 * graphics mode in a static initialiser, and the test reads Phone.NATIVE to decide whether drawing
 * is possible. Once started, the server is stopped in a finally block.
 */
package com.torveza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import appserver.AppServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part at start-up, with Robolectric as the phone: starts the server stand-in, asks the package manager for
 * the app's launcher screen, starts it, prints the texts it shows and saves a screenshot (target/start-screen.png).
 * Run: mvn -B -o test -Dtest=StartApp
 */
@RunWith(StartApp.Phone.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** Robolectric with its native graphics where it ships them for this machine, else its legacy graphics. */
    public static class Phone extends RobolectricTestRunner {
        /**
         * os.name is lower-cased with Locale.ROOT so the startsWith checks do not depend on the
         * default locale; a Turkish locale, for example, changes the case of i.
         */
        static final String OS = System.getProperty("os.name").toLowerCase(Locale.ROOT), ARCH = System.getProperty("os.arch");
        /**
         * Builds the class-path location of Robolectric's native runtime. For example, os.name
         * Linux with os.arch amd64 gives native/linux/x86_64/librobolectric-nativeruntime.so,
         * since mapLibraryName adds the platform's prefix and suffix. Any OS that is neither mac
         * nor windows counts as linux, and an unknown arch is used as it stands.
         */
        static final String LIB = String.format("native/%s/%s/%s", OS.startsWith("mac") ? "mac" : OS.startsWith("windows") ? "windows" : "linux",
                ARCH.matches("amd64|x86_64") ? "x86_64" : ARCH.matches("aarch64|arm64") ? "aarch64" : ARCH, System.mapLibraryName("robolectric-nativeruntime"));
        /**
         * The library is only looked up as a resource, so its absence switches to legacy graphics
         * instead of failing.
         */
        static final boolean NATIVE = Phone.class.getClassLoader().getResource(LIB) != null;

        static {
            // Runs when Phone is first loaded, before its constructor calls
            // RobolectricTestRunner's, so the property is already set when that runner starts.
            System.setProperty("robolectric.graphicsMode", NATIVE ? "NATIVE" : "LEGACY");
        }

        public Phone(Class<?> c) throws InitializationError {
            super(c);
        }
    }

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start(0).pointAppHere();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The activity is found from the package's launch intent, the way a home screen would
            // find it, so the test follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            for (int i = 0; i < 200; i++) { // the server's first answers, and the frames they lead to
                Thread.sleep(10);
                // Each pass sleeps 10 ms of real time for the server's threads and advances the
                // looper clock by 10 ms, about 2 s of each over 200 passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            View root = screen.getWindow().getDecorView();
            StringBuilder texts = new StringBuilder();
            visibleTexts(root, texts);
            System.out.println("[start] " + screen.getClass().getName() + " shows:" + texts);
            // Without native graphics the test stops after printing the texts and prints why.
            if (!Phone.NATIVE) {
                System.out.println("[start] no screenshot: Robolectric ships no native graphics library for this machine (" + Phone.LIB + ")");
                return;
            }
            try {
                // The bitmap takes the decor view's laid-out size. At xhdpi's scale of 2, the 360
                // by 640 dp screen from the qualifiers is 720 by 1280 pixels.
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                File png = new File("target/start-screen.png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("[start] screenshot: " + png.getAbsolutePath() + " (" + shot.getWidth() + "x" + shot.getHeight() + ")");
            } catch (Throwable t) {
                System.out.println("[start] no screenshot: " + t);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first and skips whole subtrees that are not shown. Each non-empty
     * TextView text goes on its own indented line, which also covers Buttons and EditTexts since
     * they extend TextView.
     */
    private static void visibleTexts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) visibleTexts(((ViewGroup) v).getChildAt(i), out);
    }
}
