/*
 * Runs the reader jobs against ReaderDevice instances while a local AppServer refuses the licence.
 * The jobs are a search through BluetoothHelper, a TEA reader over GATT, a classic reader over
 * SPP, and fingerprint and X1000 frames. Replies reach an Ear, a BluetoothVerifier that records
 * each callback as a string in heard. send() clears heard, writes a frame and waits with until()
 * for the expected string. ReaderHelper refuses to start, but a BluetoothConnection with a
 * verifier still connects and exchanges commands.
 */
package com.pelmefen.sdk.bluetooth;

import static com.pelmefen.sdk.net.Licence.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;


import com.pelmefen.sdk.net.Licence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;
import readerdevice.ReaderDevice;

/** Jobs 1-3 as they run with the SDK licence refused: what the licence gates, and what it leaves open. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private AppServer server;

    @Before
    public void start() throws Exception {
        // A licence server that answers with a refusal; stop() shuts it down after each test.
        server = Licence.refused(app);
        // Declares the BLE feature and routes binds of BluetoothBLEService to a created instance's
        // binder, so the SDK can bind to it under Robolectric.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothBLEService service = Robolectric.buildService(BluetoothBLEService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BluetoothBLEService.class),
                new ComponentName(app, BluetoothBLEService.class), service.onBind(null));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Hears the reader's replies the way ReaderSession does, into a list. */
    private class Ear extends BluetoothVerifier {
        /**
         * autoVerify is true in the TEA test, where a wrong key ends in status 4 instead of ready.
         */
        Ear(CommandBuilder commands, BluetoothConnection link, boolean autoVerify) { super(commands, link, autoVerify); }
        protected void onStatus(int status) { heard.add("status " + status); }
        protected void onReady() { heard.add("ready"); }
        protected void onDeviceFound(String id, boolean canConnect, DeviceType type) { heard.add("found " + id + " " + canConnect + " " + type.getValue()); }
        /**
         * Times are recorded in epoch seconds to match the reader's clock.
         */
        public void onGetTimeResponse(Calendar c) { heard.add("time " + c.getTime().getTime() / 1000); }
        public void onSetTimeResponse() { heard.add("time set"); }
        public void onGetVersionResponse(byte v) { heard.add("version " + v); }
        public void onBindResponse(int s) { heard.add("bind " + s); }
        public void onUnbindResponse(int s) { heard.add("unbind " + s); }
        public void onGetBindStateResponse(boolean b) { heard.add("bound " + b); }
        public void onEnableBrushCardResponse(boolean on) { heard.add("reading " + on); }
        public void onReceiveCardResponse(long card) { heard.add("card " + card); }
        public void onOpenDoorResponse(int result, int time, long card, long user) { heard.add("door " + result + " " + card); }
        public void onFPRegisterResponse(int s) { heard.add("fp register " + s); }
        public void onFPReadTempCountResponse(int n) { heard.add("fp count " + n); }
        public void onFPFindResponse(int s, int id) { heard.add("fp free " + s + " " + id); }
        public void onX1000RegisterFace(boolean ok, long id) { heard.add("face " + ok + " " + id); }
        public void onX1000ReadInfo(long users, long fps, long faces) { heard.add("info " + users + " " + fps + " " + faces); }
        /**
         * Errors are recorded by their command byte in hex.
         */
        public void onError(byte[] frame) { heard.add("error " + Integer.toHexString(frame[2] & 0xFF)); }
    }

    private void send(BluetoothConnection link, byte[] frame, String expected) throws InterruptedException {
        heard.clear();
        link.sendData(frame);
        // until() polls until the expected line is in heard.
        until(() -> heard.contains(expected));
    }

    @Test
    public void searchReportsEachWorkReaderOnceWithItsDistance() throws Exception {
        BluetoothHelper helper = new BluetoothHelper(app);
        List<BluetoothItem> found = new ArrayList<>();
        helper.addSearchListener(found::add);
        // SPP discovery runs alongside the BLE scan.
        helper.setEnableSPPScan(true);
        helper.startSearch();
        ReaderDevice ble = new ReaderDevice("AworkC-1F", ADDRESS, KEY, false);
        // The same BLE reader advertises twice; only the first report, at -60, is kept.
        ble.advertise(-60);
        ble.advertise(-40);
        // Neither of these two names is reported.
        new ReaderDevice("Xlock9-02", "12:34:56:78:9A:01", KEY, false).advertise(-50);
        new ReaderDevice("Bwork", "12:34:56:78:9A:02", KEY, false).advertise(-50);
        new ReaderDevice("Zwork3-SPP", "12:34:56:78:9A:03", KEY, false).answerDiscovery(app, -70);
        until(() -> found.size() == 2);
        helper.setEnableSPPScan(false);
        helper.stopSearch();
        // These two arrive after stopSearch and after SPP is switched off, so they must not be
        // reported.
        new ReaderDevice("Ywork1-late", "12:34:56:78:9A:04", KEY, false).advertise(-30);
        new ReaderDevice("Wwork4-late", "12:34:56:78:9A:05", KEY, false).answerDiscovery(app, -30);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("AworkC-1F", found.get(0).getName());
        assertEquals(ADDRESS, found.get(0).getAddress());
        assertEquals(BluetoothType.BLE, found.get(0).getDeviceType());
        assertEquals(-60, found.get(0).getRssi());
        // The helper maps -60 dBm to distance 12 and -70 dBm to distance 3.
        assertEquals(12, found.get(0).getDistance().getValue());
        assertEquals("Zwork3-SPP", found.get(1).getName());
        assertEquals(BluetoothType.SPP, found.get(1).getDeviceType());
        assertEquals(3, found.get(1).getDistance().getValue());
        assertEquals(2, found.size());

        // enable(false) switches the default adapter off.
        helper.enable(false);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void teaReaderIsVerifiedThenAnswersCommandsButTheSessionStaysShut() throws Exception {
        ReaderDevice reader = new ReaderDevice("Awork5R1", ADDRESS, KEY, true).gatt();
        // The item is looked up by the address without colons; the found report names it by its
        // last eight characters, 56789ABC.
        BluetoothItem item = new BluetoothHelper(app).getItem("123456789ABC");
        // ReaderHelper fails at construction under the refused licence, with the invalid-key
        // message.
        RuntimeException gate = assertThrows(RuntimeException.class,
                () -> new ReaderHelper(app, item, "30313233343536373839616263646566", EncryptType.TEA, new ReaderCallback() { }));
        assertEquals("Your appKey is an invalid key!", gate.getMessage());

        CommandBuilder commands = new CommandBuilder(EncryptType.TEA);
        commands.setKey(KEY, 0);
        // Using BluetoothConnection directly, without ReaderHelper, still reaches the reader.
        BluetoothConnection link = new BluetoothConnection(app, item);
        link.setListener(new Ear(commands, link, true));
        link.connect();
        until(() -> heard.contains("ready"));
        assertEquals(List.of("found 56789ABC true 1", "ready"), heard);

        send(link, commands.getTimeCommand(), "time " + reader.clock.getTime().getTime() / 1000);
        Calendar now = Calendar.getInstance();
        // Milliseconds are zeroed because the reader's clock is compared to whole seconds, so it
        // must equal now exactly.
        now.set(Calendar.MILLISECOND, 0);
        send(link, commands.setTimeCommand(now), "time set");
        assertEquals(now.getTime(), reader.clock.getTime());
        send(link, commands.openDoorCommand(true, "D2040000", "0000"), "door 1 1234");
        send(link, commands.enableBrushCardCommand(true), "reading true");
        heard.clear();
        reader.swipe(0xA1B2C3D4L);
        // 0xA1B2C3D4 read as unsigned is 2712847316.
        until(() -> heard.contains("card 2712847316"));
        link.disconnect();

        // A key that differs from the reader's makes verification fail: status 4 follows the found
        // report and ready never comes.
        CommandBuilder wrongKey = new CommandBuilder(EncryptType.TEA);
        wrongKey.setKey("fedcba9876543210".getBytes(), 0);
        heard.clear();
        link.setListener(new Ear(wrongKey, link, true));
        link.connect();
        until(() -> heard.contains("status 4"));
        assertEquals(List.of("found 56789ABC true 1", "status 4"), heard);
    }

    @Test
    public void classicReaderAnswersOverSppUntilItIsSwitchedOff() throws Exception {
        ReaderDevice reader = new ReaderDevice("Awork2S1", ADDRESS, KEY, false).spp();
        BluetoothItem item = new BluetoothHelper(app).getItem(ADDRESS, BluetoothType.SPP);
        // No key is set, because this reader is used with autoVerify false.
        CommandBuilder commands = new CommandBuilder();
        BluetoothConnection link = new BluetoothConnection(app, item);
        link.setListener(new Ear(commands, link, false));
        link.connect();
        until(() -> heard.contains("ready"));

        send(link, commands.getVersionCommand(), "version 33");
        send(link, commands.bindCommand(5, 1, 77, 8, "DEV01"), "bind 0");
        assertEquals("DEV01", reader.boundNumber);
        send(link, commands.getBindCommand(), "bound true");
        // Unbinding with a number other than the bound one answers 1 and keeps the binding; the
        // matching number answers 0, and the bind state reads false afterwards.
        send(link, commands.unbindCommand(1, 78, "DEV02"), "unbind 1");
        send(link, commands.unbindCommand(1, 79, "DEV01"), "unbind 0");
        send(link, commands.getBindCommand(), "bound false");
        heard.clear();
        // Switching the reader off is reported as status 1.
        reader.powerOff();
        until(() -> heard.contains("status 1"));
    }

    @Test
    public void fingerprintAndX1000FramesReachTheListener() throws Exception {
        ReaderDevice reader = new ReaderDevice("Awork9F1", ADDRESS, KEY, false).gatt();
        BluetoothConnection link = new BluetoothConnection(app, new BluetoothHelper(app).getItem(ADDRESS));
        link.setListener(new Ear(new CommandBuilder(), link, false));
        link.connect();
        until(() -> heard.contains("ready"));

        FingerprintCommand fp = FingerprintCommand.getInstance();
        // Registering slot 1 twice answers 0 and then 1; slot 128 answers 0.
        send(link, fp.register(1), "fp register 0");
        send(link, fp.register(1), "fp register 1");
        send(link, fp.register(128), "fp register 0");
        send(link, fp.readTempCount(), "fp count 2");
        // find(start, end) reports the first free slot: 2 within 1 to 10 while 1 is taken, and 129
        // within 128 to 300 while 128 is taken.
        send(link, fp.find(1, 10), "fp free 0 2");
        send(link, fp.find(128, 300), "fp free 0 129");
        X1000Command x1000 = X1000Command.getInstance();
        send(link, x1000.registerFace(0x12345678L), "face true 1");
        // After the face registration, the counts are one user, no fingerprints and one face.
        send(link, x1000.readInfo(), "info 1 0 1");
        // Templates exist only in slots 1 and 128.
        assertEquals(List.of(1, 128), new ArrayList<>(reader.templates));
    }
}
