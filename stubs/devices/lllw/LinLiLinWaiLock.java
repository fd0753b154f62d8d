// Stand-in for the "LinLiLinWai" BLE door controller: plays the lock's side of GATT through Robolectric's Bluetooth shadows.
package lllw;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrotia.main.BleController;
import com.belrotia.protocol.Protocol;
import com.belrotia.util.AuthUtil;
import com.belrotia.util.Crc16Util;
import com.belrotia.util.TimeUtils;
import com.belrotia.util.Utils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The phone's Bluetooth is on and the lock is in range: {@link #advertise()} shows it to every LE scan running now;
 * a GATT connection to {@link #ADDRESS} reaches it. Frames as in com.belrotia.protocol; a wrong auth word drops the link.
 * Once a phone has authenticated, the lock sends a heartbeat at once and then every {@link #HEARTBEAT_MS} (main looper's
 * clock) until the link drops.
 */
public class LinLiLinWaiLock {
    public static final String ADDRESS = "C0:4C:4C:57:00:01";
    private static final byte[] ANY_ID = {-1, -1, -1, -1};
    public static final long HEARTBEAT_MS = 3000;

    public final String name;
    public final byte[] id = {0x12, 0x34, 0x56, 0x78};
    public final BluetoothDevice device;
    public String firmware = "LLLW-BLE FW:V1.0.3";
    /** Door open time in seconds (0x92). */
    public int openSeconds = 5;
    /** Doors opened (0xB0 with a right auth word). */
    public int opened;
    /** Time the phone sent back for the last heartbeat, when it echoed its sequence (0: none yet). */
    public int heartbeatTime;
    /** Cards the whitelist memory holds; an add past it is refused (status 1, no op echo) and changes nothing. */
    public int capacity = 1000;

    private final byte[] key;
    /** Card numbers as 8 hex digits, e.g. "0A1B2C3D" (sent on air byte-reversed). */
    private final Set<String> whitelist = new LinkedHashSet<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final Runnable beat = this::heartbeat;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notify;
    private byte[] in = new byte[0];
    private byte[] time = new byte[4];
    private byte challenge;
    private byte heartbeatSeq;
    private boolean authed;
    private boolean corrupt;

    public LinLiLinWaiLock(String name, String hexKey) {
        this.name = name;
        this.key = Utils.hexStringToBytes(hexKey);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** The LinLiLinWai door of the server stand-in's seed, with its secretKey. */
    public static LinLiLinWaiLock fromSeed() {
        try (InputStream s = LinLiLinWaiLock.class.getResourceAsStream("/appserver/seed.json")) {
            for (Object o : JSON.parseObject(new String(s.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("equipment")) {
                JSONObject e = (JSONObject) o;
                if (e.getString("name").contains("LinLiLinWai")) return new LinLiLinWaiLock(e.getString("name"), e.getString("secretKey"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no LinLiLinWai door in the seed");
    }

    /** One advertisement (name in the scan record) to every LE scan the phone runs now. */
    public void advertise() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8), record = new byte[5 + n.length];
        record[0] = 2; record[1] = 1; record[2] = 6; record[3] = (byte) (n.length + 1); record[4] = 9;
        System.arraycopy(n, 0, record, 5, n.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, record);
        }
    }

    /** Card whitelist kept by 0x93 (live: a test may fill it). */
    public Set<String> whitelist() {
        return whitelist;
    }

    /** Sends a heartbeat (0x20) while authenticated and linked, then the next one later; the phone's 0xA0 with its sequence sets heartbeatTime. */
    private void heartbeat() {
        if (!authed || gatt == null || !shadowOf(gatt).isConnected()) return;
        heartbeatSeq = (byte) random.nextInt();
        reply(heartbeatSeq, 0x20, 0);
        radio.postDelayed(beat, HEARTBEAT_MS);
    }

    /** The next reply goes out with a broken CRC. */
    public void corruptNextReply() {
        corrupt = true;
    }

    /** The lock ends the link (out of range, or it refused the phone). */
    public void drop() {
        authed = false;
        if (gatt != null) shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void accept(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(BleController.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleController.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BleController.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleController.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        gatt = g;
        phone = sg.getGattCallback();
        in = new byte[0];
        authed = false;
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) { phone.onConnectionStateChange(g, status, state); }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) { phone.onServicesDiscovered(g, status); }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { phone.onDescriptorWrite(g, d, status); }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                receive(c.getValue());
                phone.onCharacteristicWrite(g, c, status);
            }
        });
        radio.post(() -> sg.notifyConnection(ADDRESS));
    }

    private void receive(byte[] chunk) {
        byte[] b = Arrays.copyOf(in, in.length + chunk.length);
        System.arraycopy(chunk, 0, b, in.length, chunk.length);
        int start = 0;
        while (start < b.length && b[start] != (byte) 0xA8) start++;
        in = Arrays.copyOfRange(b, start, b.length);
        int size = in.length < 9 ? Integer.MAX_VALUE : 11 + ((in[7] & 0xFF) << 8 | in[8] & 0xFF);
        if (in.length < size) return;
        byte[] f = Arrays.copyOf(in, size);
        in = Arrays.copyOfRange(in, size, in.length);
        if (Crc16Util.crc16(f, 1, size - 3) == (f[size - 2] & 0xFF | (f[size - 1] & 0xFF) << 8)) radio.post(() -> answer(f));
        if (in.length > 0) receive(new byte[0]);
    }

    private void answer(byte[] f) {
        byte seq = f[1], cmd = f[2];
        byte[] fid = Arrays.copyOfRange(f, 3, 7), d = Arrays.copyOfRange(f, 9, f.length - 2);
        if (!Arrays.equals(fid, id) && !Arrays.equals(fid, ANY_ID)) return;
        if (cmd == (byte) 0x80) {
            challenge = (byte) random.nextInt();
            time = Utils.intTo4Byte(TimeUtils.getNowTimeStamp());
            authed = false;
            reply(seq, 0x00, challenge, 1, time[0], time[1], time[2], time[3]);
        } else if (cmd == (byte) 0x81) {
            authed = authWordRight(challenge, d);
            radio.removeCallbacks(beat);
            radio.post(beat);
        } else if (!authed) {
            return;
        } else if (cmd == (byte) 0xB0) {
            if (authWordRight(seq, d)) {
                opened++;
                reply(seq, 0x30, 0);
            }
        } else if (cmd == (byte) 0xA0) {
            if (seq == heartbeatSeq && d.length == 4) heartbeatTime = Utils.byte4ToInt(d);
        } else if (cmd == (byte) 0x96) {
            byte[] v = firmware.getBytes(StandardCharsets.US_ASCII), r = new byte[v.length + 1];
            System.arraycopy(v, 0, r, 1, v.length);
            reply(seq, 0x16, r);
        } else if (cmd == (byte) 0x92 && d.length == 2) {
            openSeconds = Utils.byte2ToInt(d);
            reply(seq, 0x12, 0);
        } else if (cmd == (byte) 0x93 && d.length > 0) {
            whitelistCommand(seq, d);
        }
    }

    private boolean authWordRight(byte r, byte[] d) {
        if (d.length == 1 && d[0] == AuthUtil.authenticationWord(r, time, id, key)) return true;
        drop();
        return false;
    }

    /** data: [op 01 add / 02 delete / 03 clear / 04 count][n][n cards x 4 bytes, byte-reversed] */
    private void whitelistCommand(byte seq, byte[] d) {
        Set<String> cards = new LinkedHashSet<>();
        for (int i = 2; d.length > 1 && i + 4 <= Math.min(d.length, 2 + 4 * (d[1] & 0xFF)); i += 4) {
            cards.add(String.format("%02X%02X%02X%02X", d[i + 3], d[i + 2], d[i + 1], d[i]));
        }
        int op = d[0], n = whitelist.size();
        if (op == 1 && n + cards.stream().filter(c -> !whitelist.contains(c)).count() > capacity) {
            reply(seq, 0x13, 1);
            return;
        }
        if (op == 1) whitelist.addAll(cards);
        else if (op == 2) whitelist.removeAll(cards);
        else if (op == 3) whitelist.clear();
        else if (op == 4) {
            reply(seq, 0x13, 0, 4, n & 0xFF, n >> 8);
            return;
        }
        reply(seq, 0x13, op >= 1 && op <= 3 ? 0 : 1, op);
    }

    private void reply(byte seq, int cmd, int... data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) data[i];
        reply(seq, cmd, b);
    }

    /** Sends one frame as notifications of at most 20 bytes, as a BLE radio does. */
    private void reply(byte seq, int cmd, byte[] data) {
        byte[] frame;
        try {
            frame = new Protocol().packetDataForSeq(seq, (byte) cmd, id, data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (corrupt) frame[frame.length - 1] ^= 0x5A;
        corrupt = false;
        BluetoothGatt g = gatt;
        if (g == null) return;
        for (int i = 0; i < frame.length; i += 20) {
            byte[] part = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            radio.post(() -> {
                if (g == gatt && shadowOf(g).isConnected()) {
                    notify.setValue(part);
                    phone.onCharacteristicChanged(g, notify, part);
                }
            });
        }
    }
}
