/*
 * Opens doors from HomePage_Three_Activity and from the BLE helper classes against AppServer, a
 * LinLiLinWaiLock made from the seed, and Robolectric's Bluetooth shadows. setUp logs in a
 * property-staff user, grants location, storage and call permissions, enables GPS and Bluetooth,
 * and resets OpenDoor's instance and the global connected flag, which are static. home trims the
 * server's equipment list to the given brands and waits for CURRENT_BRAND_TYPE to be set. openDoor
 * taps the button and waits for an LE scan, after which a test advertises a device and waits for a
 * toast, a view or the server's open records. tearDown undoes what outlives the application.
 */
package com.torveza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.main.BleController;
import com.belrotia.main.BleOperation;
import com.belrotia.protocol.ProtocolAPI;
import com.belrotia.service.BleServiceTest;
import com.belrotia.util.AuthUtil;
import com.belrotia.util.TimeUtils;
import com.torveza.Await;
import com.torveza.BroadcastReceiver.BluetoothOperatorBroadcast;
import com.torveza.base.BaseActivity;
import com.torveza.bluetooth.OpenDoor;
import com.torveza.broadcast.LLLW_BluetoothReceiver;
import com.torveza.sharedpreferences.Sep;
import com.torveza.utils.AppConfig;
import com.torveza.utils.Utils;
import com.ysxsoft.lock2.R;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import lllw.LinLiLinWaiLock;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opening doors from the home screen's buttons, against AppServer, the lock stand-in and the DH SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpenDoorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer s;
    private ActivityController<HomePage_Three_Activity> screen;
    private HomePage_Three_Activity home;
    /** Receivers a test registers (LocalBroadcastManager outlives the test's application). */
    private final List<android.content.BroadcastReceiver> receivers = new ArrayList<>();

    @Before
    public void setUp() {
        s = AppServer.start(0).pointAppHere();
        // The server acts for the same phone that is saved as logged in.
        s.current = "13800000001";
        Sep.getInstance().saveLogin("13800000001", true, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // OpenDoor keeps a shared instance; clearing it makes each test build a fresh one.
        OpenDoor.Companion.setInstance(null);
        // Reset because several tests wait on this static flag turning true.
        GlobalValue.globalIsConnectDevice = false;
    }

    @After
    public void tearDown() {
        if (screen != null) screen.pause(); // its receiver leaves LocalBroadcastManager, which outlives the test
        // Closes the BLE link so no connection is left for the next test.
        BleController.getInstance().closeBleConn();
        for (android.content.BroadcastReceiver r : receivers) LocalBroadcastManager.getInstance(app).unregisterReceiver(r);
        // Iterates over a copy, because unbinding removes entries from the shadow's list.
        for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) app.unbindService(c);
        // Lets 100 ms of looper work from the closing and unbinding run before the server stops.
        idle(100);
        s.stop();
    }

    /** The home screen with the default house whose doors are only those of the given brands. */
    private View home(String... brands) {
        synchronized (s.data) {
            // Edits the server's data under its lock before the screen loads, so the home sees
            // only those brands; for example, home("DH", "XS") drops every LLLW door.
            s.data.getJSONArray("equipment").removeIf(e -> !Arrays.asList(brands).contains(((JSONObject) e).getString("brand")));
        }
        // -1 means not yet loaded. The wait below ends once the screen has set a real brand type
        // from the server's answer.
        AppConfig.CURRENT_BRAND_TYPE = -1;
        screen = Robolectric.buildActivity(HomePage_Three_Activity.class).setup();
        home = screen.get();
        until(() -> AppConfig.CURRENT_BRAND_TYPE >= 0);
        return home.findViewById(R.id.fhnf_main);
    }

    /** Taps the open-door button and waits for the LE scan. */
    private void openDoor() {
        home.findViewById(R.id.home_open_door).performClick();
        // The LeScanCallback appears only after the click is handled, so a test must not advertise
        // before this wait ends.
        until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void bluetoothLockOpensAndTheLinkCloses() {
        LinLiLinWaiLock lock = LinLiLinWaiLock.fromSeed();
        home("LLLW");
        openDoor();
        // The lock advertises only after the scan has started, so its advertisement reaches the
        // registered callbacks.
        lock.advertise();
        until(() -> ShadowToast.showedToast(home.getString(R.string.msg_open_door_success)));
        // Exactly one open command reached the lock.
        assertEquals(1, lock.opened);
        // Asking for the version after success gets the not-connected message, which shows the
        // link was closed after opening.
        BleOperation.onBleGetVerName(home);
        idle(100);
        assertEquals(home.getString(com.belrotia.R.string.msg_ble_not_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noPermissionOrAWrongKeyEndsInTheMessage() {
        LinLiLinWaiLock lock = LinLiLinWaiLock.fromSeed();
        home("LLLW");
        synchronized (s.data) {
            // Listing the phone under denied makes the server refuse this user for the first door.
            s.data.getJSONArray("equipment").getJSONObject(0).getJSONArray("denied").add("13800000001");
        }
        openDoor();
        lock.advertise();
        until(() -> ShadowToast.showedToast("无权限"));
        synchronized (s.data) {
            JSONObject door = s.data.getJSONArray("equipment").getJSONObject(0);
            door.put("denied", new JSONArray());
            // The second attempt is no longer denied but carries a replaced secret key, and the
            // lock stays shut.
            door.put("secretKey", "0102030405060708");
        }
        // 2 s of looper time lets the first attempt's pending work end before the second tap.
        idle(2000);
        openDoor();
        lock.advertise();
        until(() -> ShadowToast.showedToast(home.getString(com.belrotia.R.string.msg_ble_not_connect)));
        assertEquals(0, lock.opened);
    }

    @Test
    public void dhLockOpensWhenTheScanFindsNoBluetoothLock() throws Exception {
        home("LLLW", "DH");
        openDoor();
        // Passes 10.6 s of looper time with no LLLW lock advertising, the case this test names;
        // only then are devices advertised.
        idle(10_600);
        advertise("D4:48:00:00:00:09", "Band-7", manufacturerData("B7001")); // not a lock: passed over
        // The O_DH name with the lock id in its manufacturer data marks a lock, unlike the band
        // before it.
        advertise("D4:48:00:00:00:01", "O_DH0001", manufacturerData("E2001"));
        until(() -> ShadowToast.showedToast(" 开锁成功"));

        screen.pause().stop().destroy(); // a new home screen opens through the same door helper
        ShadowToast.reset();
        // The second screen's run advertises nothing, yet still reports success.
        home("LLLW", "DH");
        openDoor();
        idle(10_600);
        until(() -> ShadowToast.showedToast(" 开锁成功"));
        java.lang.reflect.Field dialog = com.torveza.base.BaseActivity.class.getDeclaredField("loadingDialog");
        dialog.setAccessible(true);
        // Reads BaseActivity's private loadingDialog by reflection; it must be null once this open
        // has finished.
        assertNull(dialog.get(home));
    }

    @Test
    public void xiShiLockOpensThroughTheServer() {
        home("XS");
        openDoor();
        // An empty record is enough here. The door is opened through the server, which logs
        // equipment E3001.
        advertise("A5:00:00:00:00:01", "awork-XS0001", new byte[0]);
        until(() -> ShadowToast.showedToast("开门成功"));
        // lastOpen reads the newest entry in the server's openRecords.
        assertEquals("E3001", lastOpen());
    }

    @Test
    public void remoteOpeningFromTheDoorList() {
        home("DH", "XS");
        home.findViewById(R.id.home_more).performClick();
        // The popup appears only after the door list arrives, so the test waits for it.
        until(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView doors = popup.getContentView().findViewById(R.id.onlineListView);
        // Both remaining doors are listed. Opening position 1 remotely records E3001 and closes
        // the popup.
        assertEquals(2, doors.getAdapter().getCount());
        doors.getAdapter().getView(1, null, doors).findViewById(R.id.choose_open_door).performClick();
        until(() -> home.findViewById(R.id.three_open_success).getVisibility() == View.VISIBLE);
        assertFalse(popup.isShowing());
        assertEquals("E3001", lastOpen());
    }

    @Test
    public void lockHeartbeatIsAnsweredWithTheTimeAndFirmwareShown() {
        LinLiLinWaiLock lock = LinLiLinWaiLock.fromSeed();
        home("LLLW");
        openDoor();
        lock.advertise();
        until(() -> GlobalValue.globalIsConnectDevice);
        // heartbeatTime stays 0 until the lock gets a heartbeat reply that carries the phone's
        // time.
        until(() -> lock.heartbeatTime != 0);
        // The time sent must be within 5 of the current timestamp, in TimeUtils' units.
        assertTrue(Math.abs(TimeUtils.getNowTimeStamp() - lock.heartbeatTime) < 5);
        BleOperation.onBleGetVerName(home);
        until(() -> ShadowToast.showedToast(lock.firmware));
    }

    /** BluetoothOperatorBroadcast(context, handler): auth answered, door opened, success to the handler, heartbeat answered. */
    @Test
    public void operatorBroadcastOpensTheDoorForItsHandler() {
        // This test works below the screen: link binds the service and connects, then a receiver
        // is registered for the lock's responses.
        LinLiLinWaiLock lock = link();
        List<Integer> what = new ArrayList<>();
        // The Handler collects each message's what. The callback returns add's result, which is
        // true, so the message counts as handled.
        register(new BluetoothOperatorBroadcast(app, new Handler(Looper.getMainLooper(), m -> what.add(m.what))),
                "BLE_CMD_AUTH_RESPONSE", "BLE_CMD_OPEN_DOOR_RESPONSE", "BLE_CMD_HEADERBEAT_RESPONSE");
        BleOperation.ConnectBluetoothDevice(app);
        until(() -> what.contains(BluetoothOperatorBroadcast.Companion.getOPEN_DOOR_WHAT()));
        assertEquals(1, lock.opened);
        until(() -> lock.heartbeatTime != 0);
    }

    /** LLLW_BluetoothReceiver(activity): the lock's replies shown as messages once the caller has authenticated. */
    @Test
    public void lllwReceiverShowsTheLocksReplies() throws Exception {
        LinLiLinWaiLock lock = link();
        BaseActivity caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        register(new LLLW_BluetoothReceiver(caller), "BLE_CMD_AUTH_RESPONSE", "BLE_CMD_OPEN_DOOR_RESPONSE",
                "BLE_CMD_SET_OPEN_TIME_RESPONSE", "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE");
        BleOperation.ConnectBluetoothDevice(caller);
        until(() -> GlobalValue.globalIsConnectDevice);
        // Sends the authentication reply built from the global random and device key. The replies
        // below show only after this step.
        send(ProtocolAPI.getInstance().bleConnectResponse(GlobalValue.globalDeviceID,
                AuthUtil.authenticationWord(GlobalValue.globalRandom, GlobalValue.globalDeviceKey)));
        BleOperation.onBleGetVerName(caller);
        until(() -> ShadowToast.showedToast(lock.firmware));
        // 8 is passed through to the lock, which records it as openSeconds.
        BleOperation.onBleSetOpenTime(8, caller);
        until(() -> ShadowToast.showedToast(caller.getString(R.string.msg_set_open_time_success)));
        assertEquals(8, lock.openSeconds);
        BleOperation.onBleOpenDoor(caller);
        until(() -> ShadowToast.showedToast(caller.getString(R.string.msg_open_door_success)));
        assertEquals(1, lock.opened);
    }

    /** A caller's link to the seed's lock: BleService bound, BleController connected, the key from the server. */
    private LinLiLinWaiLock link() {
        LinLiLinWaiLock lock = LinLiLinWaiLock.fromSeed();
        // The BLE layer reads the device key from a global, so it is taken from the server's first
        // door before linking.
        GlobalValue.globalDeviceKey = Utils.hexStringToBytes(s.data.getJSONArray("equipment").getJSONObject(0).getString("secretKey"));
        // A one-element array lets the lambda set a flag that the wait can read.
        boolean[] up = {false};
        BleServiceTest.link(app, () -> up[0] = true);
        until(() -> up[0]);
        return lock;
    }

    private void register(android.content.BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // Kept in receivers so tearDown can unregister it, because LocalBroadcastManager outlives
        // the test's application.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        receivers.add(receiver);
    }

    private void send(byte[] frame) {
        // The frame rides as the extra of the send-command action, and 100 ms of looper time lets
        // it go out.
        Utils.sendBroadcast(app, new Intent("ACTION_BLE_SEND_COMMEND").putExtra("ACTION_BLE_SEND_COMMEND", frame));
        idle(100);
    }

    private String lastOpen() {
        synchronized (s.data) {
            JSONArray l = s.data.getJSONArray("openRecords");
            // With an empty list the index is -1 and the lookup fails, so this is only used after
            // an open.
            return l.getJSONObject(l.size() - 1).getString("equId");
        }
    }

    /** A BLE device shown to the LE scans running now. */
    private static void advertise(String address, String name, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        // Iterates over a copy of the callbacks, since a callback may stop the scan while it is
        // being called.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) cb.onLeScan(d, -60, record);
    }

    /** AD structure 0xFF: company id, then the lock id in ASCII (as the DH SDK reads it). */
    private static byte[] manufacturerData(String id) {
        // For "E2001" the id is 5 bytes, so r has 9. r[0] = 8 counts the type byte, the two
        // company-id bytes left at zero, and the id. r[1] holds the 0xFF type.
        byte[] b = id.getBytes(StandardCharsets.US_ASCII), r = new byte[4 + b.length];
        r[0] = (byte) (3 + b.length);
        r[1] = (byte) 0xFF;
        System.arraycopy(b, 0, r, 4, b.length);
        return r;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for answers from the server's threads, moving the phone's clock 10 ms a step. */
    private static void until(BooleanSupplier done) {
        Await.until(done, Duration.ofMillis(10));
    }
}
