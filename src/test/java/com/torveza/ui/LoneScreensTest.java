/*
 * Covers three activities the app's own flows never start: the animation demo, PickerViewActivity,
 * and the update check that NFCActivity opens. setUp serves a fixed byte array as the download and
 * gives the installed package a signature. archiveIs tells the package manager what the saved file
 * contains, so each test can steer the package and signature match. askUpdate opens NFCActivity,
 * checks the update dialog and confirms it. The tests then follow the download to an install
 * intent, to no install for a mismatching archive, or to a failure toast.
 */
package com.torveza.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torveza.Await;
import com.ysxsoft.lock2.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import appserver.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app starts: registered, the animation demo, and NFCActivity's update check. */
@RunWith(RobolectricTestRunner.class)
public class LoneScreensTest {
    /**
     * The served file's content. Its exact bytes are compared after the download and again through
     * the content URI.
     */
    private static final byte[] APK = "a newer lock2 package".getBytes();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where the download is expected to land, under the Download folder of external storage.
     * archiveIs keys its package info on this path.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Download/download.apk");
    private AppServer server;

    @Before
    public void setUp() {
        server = AppServer.start(0).pointAppHere();
        // Stored base64-encoded under the download's host and path in the server's files map.
        server.data.getJSONObject("files").put("downloads.example/app.apk", "base64:" + Base64.getEncoder().encodeToString(APK));
        PackageManager pm = app.getPackageManager();
        // The installed app's signature, which a downloaded archive must match to be installed.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The phone reads the saved archive as package pkg signed with sig. */
    private void archiveIs(String pkg, String sig) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.signatures = new Signature[]{new Signature(sig)};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), p);
    }

    @Test
    public void hostCanStartTheLoneScreens() {
        // Each activity must resolve, which needs a manifest entry; only PickerViewActivity is
        // also built here.
        for (Class<?> c : new Class<?>[]{AnimationActivity.class, PickerViewActivity.class, NFCActivity.class}) {
            assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, c), 0));
        }
        assertNotNull(Robolectric.buildActivity(PickerViewActivity.class).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void animationButtonsAnimateTheHand() {
        AnimationActivity a = Robolectric.buildActivity(AnimationActivity.class).setup().get();
        ImageView hand = a.findViewById(R.id.hand);
        // Each pair holds a button id and the Animation subclass that button should leave on the
        // hand.
        Object[][] cases = {{R.id.twinkle, AlphaAnimation.class}, {R.id.rotate, RotateAnimation.class},
                {R.id.scale, ScaleAnimation.class}, {R.id.translation, TranslateAnimation.class}};
        for (Object[] c : cases) {
            a.findViewById((int) c[0]).performClick();
            assertEquals(c[1], hand.getAnimation().getClass());
        }
        a.findViewById(R.id.stop).performClick();
        // stop leaves no animation attached to the hand.
        assertNull(hand.getAnimation());
    }

    private Dialog askUpdate() {
        // The update dialog appears during NFCActivity's setup, so the latest dialog is the one to
        // check.
        Robolectric.buildActivity(NFCActivity.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("新版本提示", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        // Cancel is hidden, so the update can only be confirmed.
        assertEquals(View.GONE, d.findViewById(R.id.dialog_cancel).getVisibility());
        d.findViewById(R.id.dialog_sure).performClick();
        // Confirming keeps the dialog open, and its confirm button then carries the progress.
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void updateDownloadsChecksAndInstallsThroughTheFileProvider() throws Exception {
        // Same package and signature as the installed app, so the download should lead to an
        // install.
        archiveIs(app.getPackageName(), "0a0b");
        Dialog d = askUpdate();
        TextView sure = d.findViewById(R.id.dialog_sure);
        // The button text changes once the download finishes. This wait moves real time only, not
        // the looper clock.
        Await.until(() -> "下载完成".equals(sure.getText().toString()));
        assertArrayEquals(APK, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install goes through the app's FileProvider: a content URI with read permission
        // granted, whose stream yields the same bytes.
        assertEquals("com.ysxsoft.lock2.fileprovider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, app.getContentResolver().openInputStream(install.getData()).readAllBytes());
        assertTrue(d.isShowing());
        // Pressing the button after completion starts a second install of the same URI.
        sure.performClick();
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void updateInstallsNoForeignPackageNorForeignSignature() {
        // One archive has a foreign package; the other has the right package but a different
        // signature.
        for (String[] archive : new String[][]{{"com.other.app", "0a0b"}, {app.getPackageName(), "0c0d"}}) {
            archiveIs(archive[0], archive[1]);
            TextView sure = askUpdate().findViewById(R.id.dialog_sure);
            Await.until(() -> sure.getText().toString().startsWith("下载100%"));
            // One more idle pass lets any later text change land. The text still reads as the
            // progress message, and no install starts.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("下载100%...", sure.getText().toString());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void updateFromAMissingFileSaysTheDownloadFailed() {
        // With the file removed, the download fails and only the failure toast appears.
        server.data.getJSONObject("files").remove("downloads.example/app.apk");
        askUpdate();
        Await.until(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
