/*
 * Runs BleService bound the way the app binds it, with BleController connected to a
 * LinLiLinWaiLock, and takes the app's side. Frames go out as ACTION_BLE_SEND_COMMEND local
 * broadcasts, and replies come back as local broadcasts gathered in heard. Each test starts
 * connected through connect(), authenticates with auth() where it needs to, then checks door
 * opening, a refused auth word, a reply with a bad CRC, the heartbeat echo and recovery after a
 * failed write. GlobalValue statics carry the device ID, key, time and connection flag between
 * these helpers and the service, so connect() resets them first.
 */
package com.belrotia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.R;
import com.belrotia.callback.ConnectCallback;
import com.belrotia.main.BleController;
import com.belrotia.protocol.ProtocolAPI;
import com.belrotia.util.AuthUtil;
import com.belrotia.util.TimeUtils;
import com.belrotia.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lllw.LinLiLinWaiLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BleService bound as the app binds it, BleController on the lock stand-in; the test plays the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * The hex key is given to the lock and, as bytes, to GlobalValue, so auth() can build a
     * matching auth word.
     */
    private static final String KEY = "A1B2C3D4E5F60718293A4B5C6D7E8F90";
    /**
     * The only actions ear registers for; other broadcasts never reach heard.
     */
    private static final String[] REPLIES = {"BLE_CMD_AUTH_RESPONSE", "BLE_CMD_OPEN_DOOR_RESPONSE",
            "BLE_CMD_HEADERBEAT_RESPONSE", "ACTION_BLE_CONNECTED", "ACTION_BLE_DIS_CONNECTED"};

    private final Context app = RuntimeEnvironment.getApplication();
    private final ProtocolAPI api = ProtocolAPI.getInstance();
    private final List<Intent> heard = new ArrayList<>();
    private final BroadcastReceiver ear = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    };
    private ServiceConnection conn;
    private LinLiLinWaiLock lock;
    private boolean connected;

    @Before
    public void connect() {
        // The first connect frame carries this all-0xFF ID; auth() replaces it with the ID from
        // the lock's reply.
        GlobalValue.globalDeviceID = new byte[]{-1, -1, -1, -1};
        GlobalValue.globalDeviceKey = Utils.hexStringToBytes(KEY);
        // Starts unauthenticated; auth() sets the flag just before it sends the auth word.
        GlobalValue.globalIsConnectDevice = false;
        lock = new LinLiLinWaiLock("LinLiLinWai-0001", KEY);
        IntentFilter filter = new IntentFilter();
        for (String action : REPLIES) filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(ear, filter);
        conn = link(app, () -> connected = true);
        // Advances the main looper so binding and connecting finish before the asserts.
        run();
        assertTrue(connected);
        assertNotNull(heard("ACTION_BLE_CONNECTED"));
    }

    /**
     * Binds BleService as the app does and connects BleController to the lock stand-in's address; onConnected runs once
     * the link is up. Returns the binding, for unbindService.
     */
    public static ServiceConnection link(Context app, Runnable onConnected) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service for the binding. The callbacks are empty, because
        // the binding only keeps the service alive until unbindService.
        app.bindService(new Intent(app, BleService.class), conn, Context.BIND_AUTO_CREATE);
        BleController.getInstance().init(app).connect(0, LinLiLinWaiLock.ADDRESS, new ConnectCallback() {
            @Override
            public void onConnSuccess() {
                onConnected.run();
            }

            @Override
            public void onConnFailed() {
            }
        });
        return conn;
    }

    @After
    public void close() {
        // The BLE link is closed before unbinding, then the looper is drained so pending work runs
        // before the next test registers ear again.
        BleController.getInstance().closeBleConn();
        app.unbindService(conn);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(ear);
        run();
    }

    @Test
    public void authThenOpenDoorGivesTheOpenDoorResponse() throws Exception {
        auth(GlobalValue.globalDeviceKey);
        Intent reply = openDoor();
        assertNotNull(reply.getByteArrayExtra("BLE_CMD_OPEN_DOOR_RESPONSE"));
        assertArrayEquals(lock.id, reply.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID"));
        assertEquals(1, lock.opened);
    }

    @Test
    public void wrongAuthWordIsRefusedAndTheLinkDrops() throws Exception {
        auth(Utils.hexStringToBytes("01020304"));
        assertNotNull(heard("ACTION_BLE_DIS_CONNECTED"));
        assertNull(openDoor());
        // Once the link has dropped, the open-door send gets no reply and the service shows the
        // not-connected toast.
        assertEquals(app.getString(R.string.msg_ble_not_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lock.opened);
    }

    @Test
    public void replyWithBadCrcIsRefused() throws Exception {
        // The lock garbles the CRC of its next reply only; the service must drop that reply and
        // show the check-error toast.
        lock.corruptNextReply();
        assertNull(send(api.bleConnect(GlobalValue.globalDeviceID, (byte) 7), "BLE_CMD_AUTH_RESPONSE"));
        assertEquals(app.getString(R.string.msg_check_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartbeatSequenceIsEchoedWithTheTime() throws Exception {
        auth(GlobalValue.globalDeviceKey);
        heard.clear();
        // Advancing by one heartbeat period lets the lock send its heartbeat before the looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinLiLinWaiLock.HEARTBEAT_MS));
        run();
        Intent beat = heard("BLE_CMD_HEADERBEAT_RESPONSE");
        int now = TimeUtils.getNowTimeStamp();
        // Answers with the heartbeat's own sequence and the current time in epoch seconds, which
        // the lock stores as heartbeatTime.
        send(api.bleResponseHeartbeat(GlobalValue.globalDeviceID, beat.getByteExtra("seq", (byte) 0), now), null);
        assertEquals(now, lock.heartbeatTime);
    }

    @Test
    public void failedWriteFreesTheLineForTheNextCommand() throws Exception {
        auth(GlobalValue.globalDeviceKey);
        // With the adapter disabled, the next write fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertNull(openDoor());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // The failed write must not leave the service waiting, so the next command goes through
        // and opens the door.
        assertNotNull(openDoor());
        assertEquals(1, lock.opened);
    }

    /** As the app's auth receiver: 0x80, then 0x81 carrying the auth word made with key (flag set before delivery, as there). */
    private void auth(byte[] key) throws Exception {
        Intent reply = send(api.bleConnect(GlobalValue.globalDeviceID, (byte) 7), "BLE_CMD_AUTH_RESPONSE");
        GlobalValue.globalDeviceID = reply.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID");
        // Bytes 1 to 4 of the auth reply are copied into the shared globalDeviceTime array.
        System.arraycopy(reply.getByteArrayExtra("BLE_CMD_AUTH_RESPONSE"), 1, GlobalValue.globalDeviceTime, 0, 4);
        // The auth word comes from the reply's status byte and the key, so a wrong key produces a
        // word the lock refuses.
        byte word = AuthUtil.authenticationWord(reply.getByteExtra("ACTION_BLE_CMD_STATUS", (byte) 0), key);
        GlobalValue.globalIsConnectDevice = true;
        send(api.bleConnectResponse(GlobalValue.globalDeviceID, word), null);
    }

    private Intent openDoor() throws Exception {
        byte seq = 0x21;
        // The open-door payload is one auth word derived from the sequence alone.
        byte[] frame = api.bleOpenDoor(seq, GlobalValue.globalDeviceID, new byte[]{AuthUtil.authenticationWord(seq)});
        return send(frame, "BLE_CMD_OPEN_DOOR_RESPONSE");
    }

    private Intent send(byte[] frame, String replyAction) {
        // heard is cleared first so heard(replyAction) finds only the reply to this frame.
        heard.clear();
        Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
        intent.putExtra("ACTION_BLE_SEND_COMMEND", frame);
        Utils.sendBroadcast(app, intent);
        run();
        // A null replyAction means no reply is awaited, as for the auth word and the heartbeat
        // answer.
        return replyAction == null ? null : heard(replyAction);
    }

    private Intent heard(String action) {
        // Returns the first intent with the action, or null if none arrived.
        for (Intent intent : heard) if (action.equals(intent.getAction())) return intent;
        return null;
    }

    private static void run() {
        // Moves the main looper 200 ms forward so posted and delayed work due by then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
