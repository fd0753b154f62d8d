/*
 * Exercises the AI lock list and detail screens, face photo upload, the face check inside a house
 * application and the NFC identity read. Each test gets an AppServer wrapped by
 * FaceServer.register and IdocrCloud.install, with camera and storage permissions granted up
 * front. logIn sets the server's current user and the app's saved login together. next() rebuilds
 * a started screen from its intent and keeps its controller in the static shown so a test can tear
 * it down mid-request. pickPhoto and faceToCamera answer the picker and camera by hand, and find
 * reads records from server.data under its lock.
 */
package com.torveza.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.torveza.widget.ClearEditText;
import com.veltefen.face.sdk.activity.LiveActivity;
import com.ysxsoft.lock2.R;
import com.zennevia.readcard.compound.IdentityCompoundFactory;
import com.zennevia.readcard.open.LPYReadCardFactory;
import com.zennevia.readcard.read.ReadIdCardFactory;
import com.zennevia.readcard.ui.TKReadCardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;
import appserver.FaceServer;
import appserver.IdocrCloud;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import idcard.IdCard;

/** AI lock screens, face photo upload, the face check of a house application and the NFC identity check. */
@RunWith(RobolectricTestRunner.class)
public class HouseFaceScreensTest {
    private AppServer server;

    @Before
    public void setUp() {
        // The AppServer from start(0) is passed through register and then install, and the result
        // is kept so tearDown stops it.
        server = IdocrCloud.install(FaceServer.register(AppServer.start(0).pointAppHere()));
        // Granting CAMERA and WRITE_EXTERNAL_STORAGE beforehand lets the picker and camera flows
        // go on without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the server's current field and the app's saved login to the same phone, with both login
     * flags false.
     */
    private void logIn(String phone) {
        server.current = phone;
        Sep.getInstance().saveLogin(phone, false, false);
    }

    /**
     * Returns the first record in coll whose key equals value, compared by value.equals, so types
     * must match: 1 finds an Integer id, not the string "1". findFirst().get() throws
     * NoSuchElementException when nothing matches. The read holds server.data's lock.
     */
    private JSONObject find(String coll, String key, Object value) {
        synchronized (server.data) {
            return server.data.getJSONArray(coll).stream().map(JSONObject.class::cast).filter(o -> value.equals(o.get(key))).findFirst().get();
        }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Polls until the head of the started-intent queue has a component, dropping
        // component-less intents at the head. Peeking leaves the named intent for the
        // getNextStartedActivity below.
        Await.until(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            if (i != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
            return i != null && i.getComponent() != null;
        });
        // The target class is checked by name, the activity is built from that same intent so its
        // extras reach it, and setup() runs it. Its controller is stored in shown.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, started).setup();
        shown = screen;
        return screen.get();
    }

    /** The screen next() opened last, to leave it. */
    private static ActivityController<?> shown;

    /** The photo picker: the user picks a gallery image, which the picker hands back to host. */
    private static void pickPhoto(Activity host) throws Exception {
        // The host's pending start-for-result is taken, and the picker is built from that intent.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, asked.intent).setup().get();
        // A 2000 by 1500 ARGB bitmap is written as PNG to a temp file, which stands in for the
        // gallery image.
        File photo = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's own request is answered with the file's URI.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picker's result code and intent are handed to the host as the answer to its original
        // request.
        shadowOf(host).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The liveness screen that caller's face check opened: the camera gives a photo or is cancelled. */
    private static void faceToCamera(Activity caller, boolean photo) {
        // Takes the liveness screen caller started and checks that it asked for
        // ACTION_IMAGE_CAPTURE. It answers with RESULT_OK and a 48 by 64 bitmap under "data", or
        // with RESULT_CANCELED and no intent.
        LiveActivity live = next(caller, LiveActivity.class);
        Intent camera = shadowOf(live).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(live).receiveResult(camera, photo ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                photo ? new Intent().putExtra("data", Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888)) : null);
    }

    private static RecyclerView list(Activity a, int index) {
        // The fragment at index is read by position (0 holds the card list and 1 the key list in
        // the tests below). The cast fails for any activity other than AiLockDetailActivity.
        RecyclerView rv = (RecyclerView) ((AiLockDetailActivity) a).getSupportFragmentManager().getFragments().get(index).requireView().findViewById(R.id.fcob_rv);
        // Waits until the list has an adapter and at least one row, since rows come from the
        // server.
        Await.until(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void aiLockListOpensDetailWhereCardAndKeyAreDisabled() {
        logIn("13800000001");
        // A saved default house R1 and room 111 let the list load without intent extras; the house
        // has one row, marked open.
        Sep.getInstance().saveDefHouseId("R1");
        Sep.getInstance().saveDefRoomId("111");
        AiLockActivity lock = Robolectric.buildActivity(AiLockActivity.class).setup().get();
        RecyclerView rows = lock.findViewById(R.id.a_ai_lock_rv);
        Await.until(() -> rows.getChildCount() == 1);
        assertEquals("已开通", ((TextView) rows.getChildAt(0).findViewById(R.id.card_btn)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.item_aiLock_roomName).performClick();
        AiLockDetailActivity detail = next(lock, AiLockDetailActivity.class);
        // The detail screen has three tabs; the first two fragments hold the card and key lists.
        assertEquals(3, ((com.google.android.material.tabs.TabLayout) detail.findViewById(R.id.tabs)).getTabCount());
        RecyclerView cards = list(detail, 0), keys = list(detail, 1);
        assertEquals("卡号:0A1B2C3D", ((TextView) cards.getChildAt(0).findViewById(R.id.ic_cardId)).getText().toString());
        TextView disableCard = cards.getChildAt(0).findViewById(R.id.card_startOrStop);
        assertEquals("禁用", disableCard.getText().toString());
        // Disabling card B1 and key C1 sets openDoor to "1" on both server records, and the
        // success toast appears.
        disableCard.performClick();
        keys.getChildAt(0).findViewById(R.id.card_startOrStop).performClick();
        Await.until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())
                && "1".equals(find("cards", "id", "B1").get("openDoor")) && "1".equals(find("cards", "id", "C1").get("openDoor")));
        // Both labels must flip to enable after their lists reload, checked for tab 0 and tab 1.
        for (int tab = 0; tab < 2; tab++) {
            int t = tab;
            Await.until(() -> "启用".equals(((TextView) list(detail, t).getChildAt(0).findViewById(R.id.card_startOrStop)).getText().toString()));
        }

        Await.answersLand(); // the lists reload after the labels flip; their rows hold the new state
        View card = list(detail, 0).getChildAt(0).findViewById(R.id.card_startOrStop), key = list(detail, 1).getChildAt(0).findViewById(R.id.card_startOrStop);
        synchronized (server.data) { // the screen is left before the answers come
            card.performClick();
            key.performClick();
            // shown is the detail screen from next(), so both answers arrive after it is
            // destroyed.
            shown.pause().stop().destroy();
        }
        // After the lock is released, the server still applies both changes and sets openDoor back
        // to "0".
        Await.until(() -> "0".equals(find("cards", "id", "B1").get("openDoor")) && "0".equals(find("cards", "id", "C1").get("openDoor")));
        Await.answersLand();
    }

    @Test
    public void faceButtonOpensFaceTabWherePickedPhotoIsUploadedAndSubmitted() throws Exception {
        logIn("13800000001");
        // Dropping house 1's face record makes the face tab start with submit disabled; 1 is an
        // Integer, matching the stored id.
        find("houses", "id", 1).remove("face");
        // requId and furId come in the intent here instead of saved defaults.
        AiLockActivity lock = Robolectric.buildActivity(AiLockActivity.class,
                new Intent().putExtra("requId", "R1").putExtra("furId", "111")).setup().get();
        RecyclerView rows = lock.findViewById(R.id.a_ai_lock_rv);
        Await.until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.face_btn).performClick();
        AiLockDetailActivity detail = next(lock, AiLockDetailActivity.class);
        // Idling lets the detail screen settle on its face tab before submit's state is read.
        shadowOf(Looper.getMainLooper()).idle();
        View submit = detail.findViewById(R.id.fcob_submit_face);
        assertFalse(submit.isEnabled());

        detail.findViewById(R.id.fcob_upload_face).performClick();
        pickPhoto(detail);
        // Submit is enabled once the picked photo has been uploaded.
        Await.until(submit::isEnabled);
        submit.performClick();
        Await.until(() -> find("houses", "id", 1).containsKey("face"));
        JSONObject face = find("houses", "id", 1).getJSONObject("face");
        assertEquals(1, face.getIntValue("status"));
        String file = server.data.getJSONObject("files").getString(face.getString("faceImg").replaceFirst("^https?://", ""));
        assertTrue(file, file.startsWith("base64:/9j/"));

        // Clicking face_btn again opens a second detail screen, which is destroyed while its
        // face-status request is still waiting on the lock.
        synchronized (server.data) { // the face status comes after the screen is left
            rows.getChildAt(0).findViewById(R.id.face_btn).performClick();
            next(lock, AiLockDetailActivity.class);
            shown.pause().stop().destroy();
        }
        Await.answersLand();
    }

    @Test
    public void uploadFaceReturnsTheUploadedPhotosUrl() throws Exception {
        logIn("13800000001");
        // Built with no extras; getFaceUrl stays null until the upload answer arrives.
        UploadFaceActivity upload = Robolectric.buildActivity(UploadFaceActivity.class).setup().get();
        upload.findViewById(R.id.fcob_upload_face).performClick();
        pickPhoto(upload);
        Await.until(() -> upload.getFaceUrl() != null);
        // Submitting sets RESULT_OK with the URL in faceUrl. Stripping the scheme must give a key
        // present in files, which ties the URL to the stored upload.
        upload.findViewById(R.id.fcob_submit_face).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        String url = shadowOf(upload).getResultIntent().getStringExtra("faceUrl");
        assertTrue(url, url.contains("/faceimg/"));
        assertTrue(server.data.getJSONObject("files").containsKey(url.replaceFirst("^https?://", "")));
    }

    @Test
    public void faceCheckOfAnApplicationLocksTheFieldsOrShowsTheRefusal() {
        logIn("13800000003");
        AuthHouseActivity auth = Robolectric.buildActivity(AuthHouseActivity.class, new Intent().putExtra("requName", "阳光花园")
                .putExtra("requId", "R1").putExtra("currentId", 111)).setup().get();
        View faceRow = auth.findViewById(R.id.faceverifyll);
        // The face row is polled because it becomes visible only after the screen's data has
        // loaded.
        Await.until(() -> faceRow.getVisibility() == View.VISIBLE);
        ClearEditText name = auth.findViewById(R.id.aah_realName), id = auth.findViewById(R.id.aah_IdCard);
        name.setText("王五");
        id.setText("110101198803031213");

        auth.findViewById(R.id.faceverifyBtn).performClick();
        // A cancelled camera leads to the failure toast and leaves the name field editable.
        faceToCamera(auth, false);
        Await.until(() -> "人脸识别失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(name.isEnabled());

        auth.findViewById(R.id.faceverifyBtn).performClick();
        // A photo passes the check: both fields lock, the face row hides and the member's
        // userAuthLevel on the server becomes "4".
        faceToCamera(auth, true);
        Await.until(() -> "人脸核验通过".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(name.isEnabled() || id.isEnabled());
        assertEquals(View.GONE, faceRow.getVisibility());
        assertEquals("4", find("members", "phone", "13800000003").get("userAuthLevel"));
    }

    @Test
    @Config(shadows = IdCard.IsoDepShadow.class)
    public void nfcReadWithFaceCheckReturnsNameAndIdNumber() throws Exception {
        // With the face check on, the read stops at the liveness camera before the identity comes
        // back.
        readCard(true);
    }

    /** The face switch turned on and off again: the read goes straight to the card's identity. */
    @Test
    @Config(shadows = IdCard.IsoDepShadow.class)
    public void nfcReadWithTheFaceSwitchOffSkipsTheFaceCheck() throws Exception {
        readCard(false);
    }

    private void readCard(boolean faceCheck) throws Exception {
        // A bare Activity is built only for its package manager, to switch on the NFC feature, and
        // for its application, to start the SDKs.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
        ReadIdCardFactory.getReadIdCardSE().initSDK(app.getApplication(), "lock2-test", "", 0, 0, 0, null);
        IdentityCompoundFactory.getIdentityCompoundSE().initSdk(app.getApplication());
        // name and idNum here are the values the result must carry back.
        IdCard card = new IdCard(new byte[]{1, 2, 3, 4}, JSONObject.parseObject("{'name':'李四','sex':'女','nation':'汉','birthDate':'19920715',"
                + "'address':'示例市示例路8号','idNum':'110101199207151228','signingOrganization':'示例市公安局','beginTime':'20210301',"
                + "'endTime':'20410301','picture':'iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mOoIBEwjGoY1TB8NQAAY1loEPYsh7UAAAAASUVORK5CYII='}"));
        try {
            NFCCardAuthActivity nfc = Robolectric.buildActivity(NFCCardAuthActivity.class).setup().get();
            shadowOf(NfcAdapter.getDefaultAdapter(nfc)).setEnabled(true);
            Switch face = nfc.findViewById(R.id.face_switch);
            face.setChecked(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the thumb's slide
            // The switch is always turned on first, so the false case goes through a real
            // on-to-off change.
            face.setChecked(faceCheck);
            nfc.findViewById(R.id.btn_start_read_card).performClick();
            TKReadCardActivity page = next(nfc, TKReadCardActivity.class);
            page.findViewById(com.zennevia.readcard.R.id.tv_start_read).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The tag is dispatched from another thread that is joined, so the dispatch has
            // returned before the polling below starts.
            Thread touch = new Thread(() -> shadowOf(NfcAdapter.getDefaultAdapter(page)).dispatchTagDiscovered(card.tag()));
            touch.start();
            touch.join();
            if (faceCheck) {
                // Each poll idles the main looper for 100 ms so posted reader work advances; the
                // wait ends once nfc has started the liveness screen.
                Await.until(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    return shadowOf(nfc).peekNextStartedActivity() != null;
                });
                faceToCamera(nfc, true);
            }
            // The read is finished when the reader page shows its btn_base confirm button.
            Await.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View confirm = page.findViewById(com.zennevia.readcard.R.id.btn_base);
                return confirm != null && confirm.getVisibility() == View.VISIBLE;
            });
            page.findViewById(com.zennevia.readcard.R.id.btn_base).performClick();
            // Confirming finishes nfc with RESULT_OK and the card's name and number. faceTokens
            // appears in server data only in the face-check run.
            assertTrue(nfc.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(nfc).getResultCode());
            assertEquals("李四", shadowOf(nfc).getResultIntent().getStringExtra("name"));
            assertEquals("110101199207151228", shadowOf(nfc).getResultIntent().getStringExtra("idcard"));
            assertEquals(faceCheck, server.data.containsKey("faceTokens"));
        } finally {
            // Closing the read page and releasing reader resources runs even when an assertion
            // fails, so the next test starts without a reader left open.
            LPYReadCardFactory.getPageRouterSE().closeReadPage();
            LPYReadCardFactory.getLPYReadCardSE().releaseResources();
        }
    }
}
