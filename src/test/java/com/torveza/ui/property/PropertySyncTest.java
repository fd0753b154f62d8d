/*
 * Runs the property-management and card-sync screens against AppServer and an in-process
 * LinLiLinWaiLock built from a seed. The app's lock commands travel as local broadcasts, which ear
 * records. Tests load pending card commands into equipment E1001's commands array, open
 * AsyncDataActivity, press a sync button, and wait until the commands are used up and the lock's
 * whitelist matches. Every screen controller is kept so tearDown can destroy it, unbind leftover
 * service connections and run the clock before the server stops.
 */
package com.torveza.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torveza.Await;
import com.torveza.sharedpreferences.Sep;
import com.torveza.widget.dialog.WaitImportWhiteNameDialog;
import com.ysxsoft.lock2.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Property staff: estates and controllers, card whitelist sync on the lock and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PropertySyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Whitelist frames the app sent: "op/count" (op 1 add, 2 delete). */
    private final List<String> frames = new ArrayList<>(), sent = new ArrayList<>();
    /**
     * Records the byte at index 2 of every frame in hex into sent, and for frames whose index-2
     * byte is 0x93 records bytes 9 and 10; the length checks keep these reads within the array.
     */
    private final BroadcastReceiver ear = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] f = intent.getByteArrayExtra("ACTION_BLE_SEND_COMMEND");
            if (f != null && f.length > 2) sent.add(Integer.toHexString(f[2] & 0xFF));
            if (f != null && f.length > 10 && f[2] == (byte) 0x93) frames.add(f[9] + "/" + f[10]);
        }
    };
    /**
     * Controllers of every screen opened, destroyed in order in tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private AppServer server;
    private LinLiLinWaiLock lock;

    @Before
    public void setUp() {
        server = AppServer.start(0).pointAppHere();
        server.current = "13800000001";
        Sep.getInstance().saveLogin("13800000001", true, true);
        lock = LinLiLinWaiLock.fromSeed();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before any screen starts.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocalBroadcastManager.getInstance(app).registerReceiver(ear, new IntentFilter("ACTION_BLE_SEND_COMMEND"));
    }

    @After
    public void tearDown() {
        // Screens are destroyed first, then the remaining bindings are removed through a copy of
        // the list, since unbinding changes it; the 6 s idle runs delayed tasks before the server
        // goes away.
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) app.unbindService(c);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(ear);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        server.stop();
    }

    @Test
    public void managerOpensAnEstateControllerWhoseWhitelistGetsThePendingCommands() {
        // The server's initial commands for this controller remove 1A2B3C4D and add 2B3C4D5E, as
        // the final assert shows.
        lock.whitelist().addAll(List.of("0A1B2C3D", "1A2B3C4D"));
        ActivityController<PropertyManagerActivity> c = Robolectric.buildActivity(PropertyManagerActivity.class).setup();
        screens.add(c);
        ListView estates = c.get().findViewById(R.id.apm_list);
        until(() -> estates.getAdapter() != null && estates.getAdapter().getCount() == 1);
        assertEquals("阳光花园", estates.getAdapter().getItem(0));
        // Clicking the estate opens a dialog listing its controllers; the first one is picked, and
        // the started intent must carry the lock's name.
        estates.performItemClick(null, 0, 0);
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(lock.name, started.getStringExtra("name"));
        AsyncDataActivity sync = open(started);
        sync.findViewById(R.id.aad_asyncData).performClick();
        until(() -> commands().isEmpty());
        assertEquals(Set.of("0A1B2C3D", "2B3C4D5E"), lock.whitelist());
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WaitImportWhiteNameDialog).findFirst().get();
        // The import progress dialog closes once the sync is done.
        until(() -> !progress.isShowing());
    }

    @Test
    public void scannedControllerSyncsPendingCommandsThenAllCardsOfTheEstate() {
        lock.whitelist().add("0A1B2C3D");
        // One delete command (type 1) for the only card on the lock; type 0 commands become add
        // frames (op 1), type 1 commands delete frames (op 2).
        setCommands(List.of("0A1B2C3D"), 1);
        // No name extra, so open advertises the lock for the screen to find it; the heartbeat wait
        // shows the connection is up.
        AsyncDataActivity sync = open(new Intent(app, AsyncDataActivity.class).putExtra("villageId", "R1"));
        until(() -> lock.heartbeatTime > 0);
        sync.findViewById(R.id.aad_asyncData).performClick();
        until(() -> commands().isEmpty());
        assertEquals(Set.of(), lock.whitelist());
        // Frames from the first sync are dropped so only those of the full sync are checked.
        frames.clear();
        sync.findViewById(R.id.aad_asyncAllData).performClick();
        until(() -> lock.whitelist().size() == 2);
        idle();
        assertEquals(Set.of("0A1B2C3D", "2B3C4D5E"), lock.whitelist());
        // The full sync writes both cards of the estate in one add frame of 2.
        assertEquals(List.of("1/2"), frames);
    }

    @Test
    public void batchesOf25AddsBeforeDeletes() {
        // 30 adds and 27 deletes give add batches of 25 and 5 and then delete batches of 25 and 2;
        // 0A1B2C3D has no command and stays.
        List<String> adds = cards(0, 30), deletes = cards(100, 27);
        lock.whitelist().addAll(deletes);
        lock.whitelist().add("0A1B2C3D");
        setCommands(adds, 0);
        addCommands(deletes, 1);
        AsyncDataActivity sync = open(byName());
        sync.findViewById(R.id.aad_asyncData).performClick();
        until(() -> commands().isEmpty());
        assertEquals(List.of("1/25", "1/5", "2/25", "2/2"), frames);
        Set<String> expected = new LinkedHashSet<>(adds);
        expected.add("0A1B2C3D");
        assertEquals(expected, lock.whitelist());
    }

    @Test
    public void refusedBatchStopsTheSync() {
        // With room for 30 cards, the first batch of 25 is stored and the second is refused, so no
        // delete frame is sent and none of the 63 commands is removed.
        lock.capacity = 30;
        setCommands(cards(0, 60), 0);
        addCommands(cards(100, 3), 1);
        AsyncDataActivity sync = open(byName());
        sync.findViewById(R.id.aad_asyncData).performClick();
        until(() -> app.getString(R.string.msg_add_white_list_fail).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(List.of("1/25", "1/25"), frames);
        assertEquals(25, lock.whitelist().size());
        assertEquals(63, commands().size());
    }

    /**
     * With the name and address given, open does not need to advertise the lock.
     */
    private Intent byName() {
        return new Intent(app, AsyncDataActivity.class).putExtra("villageId", "R1")
                .putExtra("name", lock.name).putExtra("address", LinLiLinWaiLock.ADDRESS);
    }

    /** Opens the sync screen and waits until the controller is authenticated and shown. */
    private AsyncDataActivity open(Intent intent) {
        ActivityController<AsyncDataActivity> c = Robolectric.buildActivity(AsyncDataActivity.class, intent).setup();
        screens.add(c);
        AsyncDataActivity a = c.get();
        // Only a screen without a lock name searches, so the lock advertises after the screen has
        // started.
        if (intent.getStringExtra("name") == null || intent.getStringExtra("name").isEmpty()) {
            idle();
            lock.advertise();
        }
        try {
            until(() -> a.findViewById(R.id.device_content).getVisibility() == View.VISIBLE);
        } catch (AssertionError e) {
            // The last toast and every command sent are added to the failure message to show how
            // far the connection got.
            throw new AssertionError("controller not shown; last toast: " + ShadowToast.getTextOfLatestToast() + ", commands sent " + sent);
        }
        return a;
    }

    /**
     * Eight uppercase hex digits from 0xC0000000 + i, e.g. cards(100, 3) gives C0000064, C0000065,
     * C0000066.
     */
    private static List<String> cards(int from, int n) {
        List<String> l = new ArrayList<>();
        for (int i = from; i < from + n; i++) l.add(String.format("%08X", 0xC0000000 + i));
        return l;
    }

    private JSONObject door() {
        for (Object o : server.data.getJSONArray("equipment")) {
            if ("E1001".equals(((JSONObject) o).getString("equId"))) return (JSONObject) o;
        }
        throw new AssertionError();
    }

    private JSONArray commands() {
        synchronized (server.data) {
            // A shallow copy taken under the lock, so callers can check or count it while the
            // server changes the original.
            return (JSONArray) door().getJSONArray("commands").clone();
        }
    }

    /**
     * Clears the door's commands, then adds the new ones.
     */
    private void setCommands(List<String> cards, int type) {
        synchronized (server.data) {
            door().getJSONArray("commands").clear();
        }
        addCommands(cards, type);
    }

    private void addCommands(List<String> cards, int type) {
        synchronized (server.data) {
            JSONArray c = door().getJSONArray("commands");
            // Each command gets a card number, a type and a fixed time.
            for (String card : cards) c.add(new JSONObject().fluentPut("cardNumber", card).fluentPut("type", type).fluentPut("time", "2024-05-03 08:00:00"));
        }
    }

    /** Await.until, with the clock moving (BleService collects a reply for 50 ms). */
    private static void until(java.util.function.BooleanSupplier done) {
        Await.until(done, Duration.ofMillis(20));
    }

    private static void idle() {
        // Half a second of virtual time, enough for replies and toasts posted with short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
