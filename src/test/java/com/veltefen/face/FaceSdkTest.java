/*
 * Runs the face-verification flow against a FaceServer registered on the test AppServer:
 * FaceRecognitionManager or FaceSdkManager checks its configuration and camera permission, asks
 * the server, then starts LiveActivity, which requests a photo from the camera app. The test
 * answers that camera request itself and collects each outcome as a string in got, or in a local
 * list. setUp clears FaceSdkManager's private static isInit flag by reflection and nulls the
 * ErrorCodes statics, so configuration set by one test does not carry into the next. Server
 * answers come on other threads, so await pumps the main looper until the expected result appears.
 */
package com.veltefen.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.torveza.ui.house.FaceRecognitionManager;
import com.veltefen.face.sdk.FaceSdkManager;
import com.veltefen.face.sdk.OnGetResultListener;
import com.veltefen.face.sdk.activity.LiveActivity;
import com.veltefen.face.util.ApiClient;
import com.veltefen.face.util.ErrorCodes;
import com.veltefen.face.util.FaceCaptureCallback;
import com.veltefen.face.util.FaceResultDispatcher;
import com.veltefen.face.util.LivenessManager;
import com.veltefen.face.util.LoadingDialogManager;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.channels.Channels;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import appserver.FaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FaceSdkTest {
    private AppServer server;
    private Activity caller;
    /**
     * Shared by both callbacks: "token:<token>", "code|seq|message", "cancel", a bare code, or
     * "photo".
     */
    private final List<String> got = new ArrayList<>();
    private final OnGetResultListener listener = new OnGetResultListener() {
        @Override
        public void onSuccess(String token) {
            got.add("token:" + token);
        }

        @Override
        public void onFailed(String code, String seq, String message) {
            got.add(code + "|" + seq + "|" + message);
        }
    };
    private final FaceCaptureCallback capture = new FaceCaptureCallback() {
        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onFailed(String code) {
            got.add(code);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            got.add("photo");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = FaceServer.register(AppServer.start(0).pointAppHere());
        Field isInit = FaceSdkManager.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        // These statics outlive a test, so they are cleared with isInit before each one.
        ErrorCodes.primaryCode = ErrorCodes.secondaryCode = ErrorCodes.tertiaryCode = ErrorCodes.quaternaryCode = ErrorCodes.quinaryCode = null;
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void grantCamera() {
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the main looper until cond holds (the face server answers on OkHttp's threads). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Fails after 10 seconds; sleeping and then idling lets answers from other threads post
        // and run.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The liveness screen the SDK started; it has asked the camera app for a photo. */
    private LiveActivity openLive() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda hand out the intent it took; intents without a
        // component are consumed and skipped.
        await(() -> (started[0] = shadowOf(caller).getNextStartedActivity()) != null && started[0].getComponent() != null);
        return Robolectric.buildActivity(LiveActivity.class, started[0]).setup().get();
    }

    private static void answerCamera(LiveActivity live, int resultCode, Intent data) {
        // LiveActivity must have started an image-capture request; receiveResult delivers the
        // given code and data as the camera's answer.
        Intent camera = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(live).receiveResult(camera, resultCode, data);
    }

    private static Intent photo() {
        // The bitmap goes in the "data" extra, the same key the camera uses for its thumbnail.
        return new Intent().putExtra("data", Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void twoElementFaceAuthenticatesTakesAPhotoAndGetsAToken() throws Exception {
        grantCamera();
        FaceRecognitionManager.initTwoElementFaceSdk();
        FaceRecognitionManager.twoElementFace(caller, listener);
        LiveActivity live = openLive();
        // The loading dialog shows while the check runs and is gone once the token arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerCamera(live, Activity.RESULT_OK, photo());
        assertTrue(live.isFinishing());

        await(() -> !got.isEmpty());
        assertTrue(got.get(0), got.get(0).startsWith("token:"));
        // substring(6) strips the "token:" prefix; a two-element check stores its token with no
        // reqId.
        JSONObject issued = server.data.getJSONObject("faceTokens").getJSONObject(got.get(0).substring(6));
        assertNull(issued.get("reqId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cloudReaderFaceChecksTheFaceAgainstTheCardReadOrGivesTheRefusal() throws Exception {
        grantCamera();
        List<String> results = new ArrayList<>();
        FaceRecognitionManager.OnResultListener l = new FaceRecognitionManager.OnResultListener() {
            @Override
            public void onSuccess(String result) {
                results.add(result);
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed:" + msg);
            }
        };
        FaceRecognitionManager.cloudReaderFace(caller, "9999999999999999910000001", l);
        answerCamera(openLive(), Activity.RESULT_OK, photo());
        await(() -> results.size() == 1);
        // The card string is stored as the token's reqId, and ApiClient.requestParams is null
        // again once the result has been delivered.
        assertEquals("9999999999999999910000001", server.data.getJSONObject("faceTokens").getJSONObject(results.get(0)).get("reqId"));
        assertNull(ApiClient.requestParams);

        // A card string the server does not know gives the refusal message through onFailed.
        FaceRecognitionManager.cloudReaderFace(caller, "0000", l);
        answerCamera(openLive(), Activity.RESULT_OK, photo());
        await(() -> results.size() == 2);
        assertEquals("failed:身份信息不存在", results.get(1));
    }

    @Test
    public void startNeedsConfigAndCameraPermission() throws Exception {
        FaceRecognitionManager.twoElementFace(caller, listener);
        // Without configuration the code is 0600015 with an empty seq; once configured, a missing
        // camera permission gives 0600001 and no screen starts.
        assertEquals("0600015||未配置人脸服务参数", got.get(0));

        FaceRecognitionManager.initTwoElementFaceSdk();
        FaceRecognitionManager.twoElementFace(caller, listener);
        assertEquals("0600001||未获得相机权限", got.get(1));
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void refusedOrUnreachableServerEndsTheCheckBeforeTheCamera() throws Exception {
        grantCamera();
        // A wrong key is refused with 0601001 and a 32-character seq.
        FaceSdkManager.init("127.0.0.1", String.valueOf(server.getPort()), "lock2", "not-the-key", "1");
        FaceSdkManager.start(caller, listener);
        await(() -> got.size() == 1);
        String[] refusal = got.get(0).split("\\|");
        assertEquals("0601001", refusal[0]);
        assertEquals(32, refusal[1].length());
        assertEquals("应用认证失败", refusal[2]);

        // Port 1 has nothing listening, so the request fails with 0600003, the null seq prints as
        // "null", and the dialog closes without the camera starting.
        FaceSdkManager.init("127.0.0.1", "1", "lock2", "lock2-face", "1");
        FaceSdkManager.start(caller, listener);
        await(() -> got.size() == 2);
        assertEquals("0600003|null|网络异常", got.get(1));
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void liveScreenReportsCancelAndTimeout() throws Exception {
        LivenessManager.start(caller, capture);
        // A cancelled camera answer reaches onCancel.
        answerCamera(openLive(), Activity.RESULT_CANCELED, null);
        assertEquals("cancel", got.get(0));

        LivenessManager.start(caller, capture);
        LiveActivity live = openLive();
        // Idling for LivenessManager.timeoutSeconds with no camera answer reports 0600002 and
        // closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(LivenessManager.timeoutSeconds));
        assertEquals("0600002", got.get(1));
        assertTrue(live.isFinishing());
    }

    @Test
    public void dispatcherMapsTheEngineCodes() {
        FaceResultDispatcher d = new FaceResultDispatcher(capture);
        // Traced: 196608 maps to cancel, 7 to 0600003, 6 to 0600002, 702 to 0600702, 20005 to
        // 0620005, and the unlisted 12345 to 0600002.
        for (int code : new int[]{196608, 7, 6, 702, 20005, 12345}) {
            d.onResult(true, false, "", 0, code, null, null, null);
        }
        assertEquals("[cancel, 0600003, 0600002, 0600702, 0620005, 0600002]", got.toString());
    }

    @Test
    public void loadingGifIsReadWholeFromAStreamThatReportsNothingAvailable() throws Exception {
        byte[] gif = "GIF89a-frames".getBytes();
        // A channel stream's available() is 0 until read, as the stream contract allows.
        byte[] read = CompletableFuture.supplyAsync(() -> LoadingDialogManager.getInstance().readStream(
                Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(gif))))).get(5, TimeUnit.SECONDS);
        // Running readStream on another thread with a 5-second limit turns a hang into a failure;
        // equal strings show every byte was read.
        assertEquals(new String(gif), new String(read));
    }
}
