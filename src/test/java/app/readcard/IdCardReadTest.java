/*
 * Drives TKReadCardActivity under Robolectric against a local AppServer with IdocrCloud installed.
 * A plain host activity opens the read page, the test taps buttons, and a simulated card tag is
 * dispatched on its own thread. Outcomes are checked through the popup's state and texts, the
 * page's views, and the events list that the reader and result-page listeners fill. Time moves
 * only when the test idles the main looper, so each step idles or awaits before asserting.
 * tearDown closes the page, releases resources and stops the server after every test.
 */
package app.readcard;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zennevia.readcard.R;
import com.zennevia.readcard.compound.IdentityCompoundFactory;
import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnReaderListener;
import com.zennevia.readcard.listener.OnResultPageEventListener;
import com.zennevia.readcard.open.LPYReadCardFactory;
import com.zennevia.readcard.read.ReadIdCardFactory;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.bean.UIConfig;
import com.zennevia.readcard.read.listener.OnResultListener;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.listener.OnResultListerner;
import com.zennevia.readcard.ui.ReaderState;
import com.zennevia.readcard.ui.TKReadCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.readcard.controller.VelteFenReader;
import app.readcard.ui.ReadCardPopup;
import appserver.AppServer;
import appserver.IdocrCloud;
import idcard.IdCard;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The NFC read of an ID card through the read page, its states, and the licence check. Runs begin behind the licence:
 * setUp initialises the reader and the compounder as LPYReadCardFactory.initSdk does after its app-id check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdCard.IsoDepShadow.class)
public class IdCardReadTest {
    /**
     * The head photo as Base64, put into the card's picture field.
     */
    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mOoIBEwjGoY1TB8NQAAY1loEPYsh7UAAAAASUVORK5CYII=";
    AppServer server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listeners registered in setUp; several tests compare its toString, so entry
     * text and order matter.
     */
    final List<String> events = new ArrayList<>();
    /**
     * The failed-read test sets its removed flag so that touches end in failed reads.
     */
    final IdCard card = new IdCard(new byte[]{1, 2, 3, 4}, JSONObject.parseObject("{'name':'李四','sex':'女','nation':'汉',"
            + "'birthDate':'19920715','address':'示例市示例区示例路8号','idNum':'110101199207151228',"
            + "'signingOrganization':'示例市公安局','beginTime':'20210301','endTime':'20410301','picture':'" + PHOTO + "'}"));
    TKReadCardActivity page;
    ActivityController<TKReadCardActivity> pageController;
    ReadCardPopup popup;

    @Before
    public void setUp() {
        // Stopped in tearDown; setUp runs before each test, so every test gets a fresh server.
        server = IdocrCloud.install(AppServer.start(0).pointAppHere());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Called with an empty key, zero numbers and a null listener; the licence test resets the
        // initialised flag to go through initSdk itself.
        ReadIdCardFactory.getReadIdCardSE().initSDK(app, "lock2-test", "", 0, 0, 0, null);
        IdentityCompoundFactory.getIdentityCompoundSE().initSdk(app);
        // Success entries start with the five characters "read ", which the first test strips to
        // get the reqId.
        LPYReadCardFactory.getPageRouterSE().addReadPageListener(new OnReaderListener() {
            public void onReadSuccess(String reqId, HardwareInfo info) {
                events.add("read " + reqId);
            }

            public void onReadFailed(int code, String msg) {
                events.add("failed " + code + " " + msg);
            }
        });
        LPYReadCardFactory.getPageRouterSE().addReadResultPageListener(new OnResultPageEventListener() {
            public void onPageClose(int closeType, Bitmap front, Bitmap back, Bitmap full) {
                // The front size and full height go into the text, so the first test can check the
                // compounded pictures' sizes.
                events.add("close " + closeType + " " + front.getWidth() + "x" + front.getHeight() + " " + full.getHeight());
            }

            public void onPageLoadError() {
                events.add("load error");
            }
        });
    }

    @After
    public void tearDown() {
        LPYReadCardFactory.getPageRouterSE().closeReadPage();
        LPYReadCardFactory.getLPYReadCardSE().releaseResources();
        // Undoes the cloud address set by the unreachable-cloud test so it does not leak into
        // later tests.
        System.clearProperty("veltefen.cloud");
        server.stop();
    }

    /**
     * Polls up to 1500 rounds, each advancing the main looper 20 ms and sleeping 10 ms so
     * background threads progress. That gives at most 30 s of looper time and about 15 s of real
     * sleep, after which the test fails if the condition still doesn't hold.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The caller's button: opens the read page (NFC on or off) and taps "start reading". */
    Activity openAndStart(boolean nfcOn) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UIConfig config = new UIConfig();
        LPYReadCardFactory.getPageRouterSE().toReadCardPage(host, config);
        assertSame(config, LPYReadCardFactory.getPageRouterSE().getUIConfig());
        // Robolectric does not launch started activities, so the page is built from the intent the
        // host recorded.
        pageController = Robolectric.buildActivity(TKReadCardActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        page = pageController.get();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(page);
        // getDefaultAdapter gives null without NFC hardware, as in the no-NFC test, so nothing is
        // switched then.
        if (adapter != null) shadowOf(adapter).setEnabled(nfcOn);
        page.findViewById(R.id.tv_start_read).performClick();
        // Lets the page react to the tap; the popup is read only afterwards.
        idle(300);
        popup = page.readFragment.nfcPopup;
        return host;
    }

    /** Lays the card on the phone: the system hands its tag over on an NFC thread. */
    void touch() throws InterruptedException {
        // Dispatched off the main thread, then joined, so the dispatch has returned before idling
        // runs the posted UI work.
        Thread nfc = new Thread(() -> shadowOf(NfcAdapter.getDefaultAdapter(page)).dispatchTagDiscovered(card.tag()));
        nfc.start();
        nfc.join();
        idle(50);
    }

    void click(int id) {
        popup.getContentView().findViewById(id).performClick();
        idle(300);
    }

    @Test
    public void readsCardFetchesIdentityAndConfirmsResultPage() throws Exception {
        Activity host = openAndStart(true);
        assertTrue(popup.isShowing());
        assertEquals("已准备好读取", popup.titleText.getText().toString());

        touch();
        await(() -> !events.isEmpty());
        // substring(5) drops "read "; for example, "read abc" gives "abc".
        String reqId = events.get(0).substring(5);
        assertFalse(popup.isShowing());

        // what the caller does with the reqId: fetch the identity and open the result page
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "demo/test/identities/all/")
                .post(RequestBody.create(MediaType.get("application/json"), "{\"reqId\":\"" + reqId + "\"}")).build()).execute().body().string();
        JSONObject d = JSON.parseObject(body).getJSONObject("data");
        byte[] photo = android.util.Base64.decode(d.getString("picture"), 0);
        // expiryDate is beginTime followed by endTime, the yyyyMMdd-twice form IdentityCard
        // expects.
        LPYReadCardFactory.getPageRouterSE().toResultPage(host, new IdentityCard(d.getString("name"), d.getString("sex"), d.getString("nation"),
                d.getString("birthDate"), d.getString("address"), d.getString("idNum"), d.getString("signingOrganization"),
                d.getString("beginTime") + d.getString("endTime"), android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length)));
        assertEquals("李四", d.getString("name"));

        View confirm = page.findViewById(R.id.btn_base);
        // Polled rather than checked at once, because the result page fills in asynchronously
        // after toResultPage.
        await(() -> confirm.getVisibility() == View.VISIBLE);
        Bitmap front = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_card_mage)).getDrawable()).getBitmap();
        assertEquals(837, front.getWidth());
        confirm.performClick();
        // Event 1 follows the read event: close type 2, front 837×527, full picture 1094 high.
        assertEquals("close 2 837x527 1094", events.get(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nfcOffShowsTipWhoseButtonOpensSettingsAndClosesOnceNfcIsOn() {
        openAndStart(false);
        // With NFC off, the tip dialog shows instead of the read popup.
        assertFalse(popup.isShowing());
        android.app.Dialog tip = page.readFragment.nfcTipDialog.getDialog();
        assertTrue(tip.isShowing());

        tip.findViewById(R.id.btn_base).performClick();
        // The tip's button should start the system NFC settings screen.
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
        shadowOf(NfcAdapter.getDefaultAdapter(page)).setEnabled(true);
        // Enabling the adapter alone must close the tip, with no further tap.
        await(() -> !tip.isShowing());
        assertTrue(page.readFragment.enterNfcInfo.handOpenNfc);
    }

    @Test
    public void readPageWithTheNfcTipShownIsRecreatedOnRotation() {
        openAndStart(false);
        // recreate runs the rotation path; page must be read again because the old instance is
        // destroyed.
        page = pageController.recreate().get();
        idle(300);
        assertTrue(page.readFragment.isVisible());
    }

    @Test
    public void withoutNfcThePopupSaysSoAndReportsIt() {
        // Removes NFC hardware before the page opens, so getDefaultAdapter yields null.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        openAndStart(true);
        assertEquals("不支持NFC", popup.titleText.getText().toString());
        assertEquals(ReaderState.NOT_SUPPORT_NFC, popup.readState);

        click(R.id.tv_click);
        // 5 is ReadErrorCode.READ_NOT_SUPPORT_NFC.
        assertEquals("[failed 5 设备不支持NFC]", events.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void noCardForTenSecondsTimesOutAndOffersToReadAgain() {
        openAndStart(true);
        // No card is touched, so the read runs until it times out; await's 30 s of looper time
        // bounds the wait.
        await(() -> popup.readState == ReaderState.READ_OUT_TIME);
        assertEquals("长时间未感应到身份证", popup.titleText.getText().toString());
        assertEquals(View.VISIBLE, popup.otherButton.getVisibility());

        // The first tap reads again, going back to DEFAULT; the second tap on the same button
        // closes the popup.
        click(R.id.tv_click);
        assertEquals(ReaderState.DEFAULT, popup.readState);
        click(R.id.tv_click);
        assertFalse(popup.isShowing());
    }

    @Test
    public void threeFailedReadsEndTheRoundAndOtherWayReportsIt() throws Exception {
        openAndStart(true);
        // With removed set, each touch below ends in a failed read.
        card.removed = true;
        touch();
        assertEquals(ReaderState.READ_ERROR, popup.readState);
        // One second after an error, the popup is expected back in DEFAULT, ready for the next
        // touch.
        idle(1000);
        assertEquals(ReaderState.DEFAULT, popup.readState);
        touch();
        idle(1000);
        touch();
        // The third failure ends the round, with all three kept in readErrorList.
        assertEquals(ReaderState.READ_FAILED, popup.readState);
        assertEquals("未能读取成功", popup.titleText.getText().toString());
        assertEquals(3, page.readFragment.readErrorList.size());

        click(R.id.tv_to_other);
        // 2 is the code ReadErrorCode.READ_ERROR takes from OnReaderListener.READ_FAILED.
        assertEquals("[failed 2 读卡失败]", events.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void unreachableCloudShowsNetworkFailureThenClosesThePopup() throws Exception {
        // Binds a free port and closes it at once, so the cloud address below points at a port
        // with nothing listening.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("veltefen.cloud", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        openAndStart(true);
        touch();
        assertEquals("网络故障，请检查网络连接", popup.stateText.getText().toString());
        assertEquals(View.VISIBLE, page.readFragment.noNetTip.getVisibility());

        // After 2.5 s the popup and the no-network tip are both gone, and no listener was told.
        idle(2500);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, page.readFragment.noNetTip.getVisibility());
        assertTrue(events.isEmpty());
    }

    @Test
    public void cancelClosesThePopupAndBackReportsTheCancel() {
        openAndStart(true);
        click(R.id.tv_click);
        assertFalse(popup.isShowing());
        // One attempt is counted for the popup that was opened and cancelled.
        assertEquals(1, page.readFragment.readAttempts);

        page.findViewById(R.id.ll_back).performClick();
        // 3 is ReadErrorCode.READ_CANCEL.
        assertEquals("[failed 3 用户取消读取]", events.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void licenceCheckRefusesTheAppIdAndReadsFailWith60000() {
        VelteFenReader reader = VelteFenReader.VelteFenReaderInstance.instance;
        // Resets the reader's initialised flag so initSdk's licence check runs instead of setUp's
        // direct init.
        VelteFenReader.setInitialized(reader, false);
        LPYReadCardFactory.initSdk(app, "lock2-test", "key", 10, 3, 0, new OnResultListerner() {
            public void onSuccess() {
                events.add("init ok");
            }

            public void onFailed(int code) {
                events.add("init " + code);
            }
        });
        // Reads straight through the reader, bypassing the page, to see that it refuses without a
        // licence.
        reader.startReadIdCard(card.tag(), new OnResultListener() {
            public void onStart() {
            }

            public void onFailed(int code, String msg, HardwareInfo info) {
                events.add("read " + code);
            }

            public void onSuccess(VeltefenResult result, HardwareInfo info) {
            }
        });
        // Asserted without idling, so both callbacks must run before their calls return.
        assertEquals("[init 60000, read 60000]", events.toString());
    }
}
