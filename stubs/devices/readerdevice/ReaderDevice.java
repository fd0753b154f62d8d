// Stand-in for the "?work…" Bluetooth card reader (BLE GATT or SPP, 20-byte frames, AES or TEA key) that the com.pelmefen reader SDK drives.
package readerdevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadow.api.Shadow;

/**
 * A reader on the air: it advertises its name (BLE scan record, or classic discovery), serves the
 * transparent-UART GATT service or an RFCOMM socket, and answers each 20-byte frame
 * [02 14 CMD data×16 03] from its own state (clock, binding, card swipes, door, fingerprint
 * templates, X1000 users). Requests encrypted with its 16-byte key are decrypted as AES or TEA.
 */
public class ReaderDevice {
    public static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID NOTIFY = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
    public static final UUID WRITE = UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final BluetoothDevice device;
    private final byte[] key;
    private final boolean tea;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final byte[] challenge = new byte[16];
    private Thread sppThread;

    public final Calendar clock = Calendar.getInstance();
    public final List<byte[]> received = new ArrayList<>();
    public boolean verified, brushEnabled;
    public String boundNumber;
    public int boundKind = -1;
    public long lastDoorCard = -1;
    public final TreeSet<Integer> templates = new TreeSet<>();
    public final TreeMap<Long, Long> faceUsers = new TreeMap<>();
    private final TreeMap<Long, Long> fpUsers = new TreeMap<>();
    private Sender sender;

    interface Sender { void send(byte[] frame); }

    public ReaderDevice(String name, String address, byte[] key, boolean tea) {
        this.name = name;
        this.key = key;
        this.tea = tea;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        clock.clear();
        clock.set(2024, Calendar.MAY, 6, 7, 8, 9);
    }

    /** Advertises once to every running BLE scan: its name only in the scan record (type 0x09). */
    public void advertise(int rssi) {
        byte[] n = name.getBytes();
        byte[] record = new byte[31];
        record[0] = (byte) (n.length + 1);
        record[1] = 0x09;
        System.arraycopy(n, 0, record, 2, n.length);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
            cb.onLeScan(device, rssi, record);
    }

    /** Answers a running classic discovery (ACTION_FOUND with its name and rssi). */
    public void answerDiscovery(Context context, int rssi) {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi).putExtra(BluetoothDevice.EXTRA_NAME, name));
    }

    /** Serves GATT: a connecting phone finds the service, writes frames, gets replies as notifications. */
    public ReaderDevice gatt() {
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = Shadow.extract(gatt);
            BluetoothGattService svc = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            svc.addCharacteristic(notify);
            svc.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            sg.addDiscoverableService(svc);
            sg.allowCharacteristicNotification(notify);
            BluetoothGattCallback app = sg.getGattCallback();
            sender = f -> main.post(() -> {
                notify.setValue(f);
                app.onCharacteristicChanged(gatt, notify);
            });
            sg.setGattCallback(new BluetoothGattCallback() {
                public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
                public void onServicesDiscovered(BluetoothGatt g, int status) { main.post(() -> app.onServicesDiscovered(g, status)); }
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
                public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicWrite(g, c, status);
                    if (WRITE.equals(c.getUuid())) receive(c.getValue().clone());
                }
            });
            main.post(() -> sg.notifyConnection(device.getAddress()));
        });
        return this;
    }

    /** Serves SPP on the phone's RFCOMM socket to this device, one 20-byte frame at a time. */
    public ReaderDevice spp() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream in = shadowOf(socket).getOutputStreamSink();
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        sender = f -> {
            try {
                out.write(f);
                out.flush();
            } catch (Exception ignored) { }
        };
        sppThread = new Thread(() -> {
            try {
                while (true) {
                    while (in.available() < 20) Thread.sleep(5);
                    byte[] f = new byte[20];
                    new java.io.DataInputStream(in).readFully(f);
                    receive(f);
                }
            } catch (Exception ignored) { }
        }, "reader-spp");
        sppThread.setDaemon(true);
        sppThread.start();
        return this;
    }

    /** Switches the reader off: its SPP side stops, so the phone's link breaks. */
    public void powerOff() {
        // Only the SPP thread is stopped here: a link served through gatt() stays connected and
        // can still exchange frames, unlike a reader that is really switched off, which breaks any
        // Bluetooth link it holds.
        if (sppThread != null) sppThread.interrupt();
    }

    /** A card held to the reader: reported (0x35, LE32 number) while card reading is enabled. */
    public void swipe(long card) {
        if (brushEnabled) sender.send(frame(0x35, le(card, 4)));
    }

    static byte[] frame(int cmd, byte... data) {
        byte[] f = new byte[20];
        f[0] = 2;
        f[1] = 20;
        f[2] = (byte) cmd;
        System.arraycopy(data, 0, f, 3, Math.min(16, data.length));
        f[19] = 3;
        return f;
    }

    static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (v >> (8 * i));
        return b;
    }

    static byte[] cat(byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    private static int bcd(int v) { return (v / 10) << 4 | v % 10; }

    private static int unbcd(byte b) { return (b >> 4 & 0xF) * 10 + (b & 0xF); }

    private static long le32(byte[] f, int at) { return ByteBuffer.wrap(f, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL; }

    private static int be16(byte[] f, int at) { return (f[at] & 0xFF) << 8 | (f[at + 1] & 0xFF); }

    private synchronized void receive(byte[] f) {
        received.add(f);
        if (f.length != 20 || f[0] != 2 || f[1] != 20 || f[19] != 3) return;
        byte[] r = answer(f);
        if (r != null) sender.send(r);
    }

    /** The reply to one request frame, or null where the reader stays silent. */
    private byte[] answer(byte[] f) {
        int cmd = f[2] & 0xFF;
        byte[] d = Arrays.copyOfRange(f, 3, 19);
        switch (cmd) {
            case 'O': {
                new SecureRandom().nextBytes(challenge);
                byte[] addr = device.getAddress().replace(":", "").getBytes();
                for (int i = 0; i < 4; i++) challenge[3 + i] = (byte) Integer.parseInt(new String(addr, 4 + 2 * i, 2), 16);
                challenge[13] = 0x11;
                verified = false;
                return frame(0x4F, challenge);
            }
            case 'P':
                verified = Arrays.equals(decrypt(d), challenge);
                return verified ? frame(0x50, "verified".getBytes()) : null;
            case 'B':
                return frame(0x42, (byte) bcd(clock.get(Calendar.YEAR) - 2000), (byte) bcd(clock.get(Calendar.MONTH) + 1),
                        (byte) bcd(clock.get(Calendar.DAY_OF_MONTH)), (byte) bcd(clock.get(Calendar.HOUR_OF_DAY)),
                        (byte) bcd(clock.get(Calendar.MINUTE)), (byte) bcd(clock.get(Calendar.SECOND)));
            case 'A':
                clock.set(2000 + unbcd(d[0]), unbcd(d[1]) - 1, unbcd(d[2]), unbcd(d[3]), unbcd(d[4]), unbcd(d[5]));
                return frame(0x41);
            case '7':
                return frame(0x37, (byte) 0x21);
            case 'S':
                boundKind = d[0] & 0x0F;
                boundNumber = new String(d, 5, 11).trim();
                return frame(0x53, (byte) 0);
            case 'U': {
                boolean ok = boundNumber != null && boundNumber.equals(new String(d, 5, 11).trim());
                if (ok) boundNumber = null;
                return frame(0x55, (byte) (ok ? 0 : 1));
            }
            case 'V':
                return frame(0x56, (byte) (boundNumber == null ? 0xFF : boundKind));
            case '4':
                brushEnabled = d[0] == 1;
                return frame(0x34, d[0]);
            case 'Q': {
                byte[] raw = decrypt(d);
                boolean ok = raw[7] == (byte) 0xFF && raw[15] == (byte) 0xFF;
                if (ok) lastDoorCard = le32(raw, 1);
                return frame(0x51, cat(le(ok ? raw[0] : 0xFFFF, 2), le(5, 2), le(lastDoorCard, 4)));
            }
            case 'L':
                return frame(0x4C, (byte) 1);
            case 0x78:
                return frame(0x78, (byte) (templates.add(be16(f, 3)) ? 0 : 1));
            case 0x75:
                return frame(0x75, (byte) (templates.remove(be16(f, 3)) ? 0 : 1));
            case 0x6F:
                templates.clear();
                return frame(0x6F, (byte) 0);
            case 0x76:
                return frame(0x76, (byte) (templates.size() >> 8), (byte) templates.size());
            case 0x81: {
                int id = be16(f, 3), end = be16(f, 5);
                while (id <= end && templates.contains(id)) id++;
                return frame(0x81, (byte) (id <= end ? 0 : 1), (byte) (id >> 8), (byte) id);
            }
            case 0x54: case 0x80: case 0x82: case 0x83: case 0x84:
                return frame(cmd, (byte) 0);
            case 0x66:
                return x1000(d);
            default:
                return null;
        }
    }

    private byte[] x1000(byte[] d) {
        switch (d[0]) {
            case 0x01: case 0x02: {
                TreeMap<Long, Long> users = d[0] == 1 ? faceUsers : fpUsers;
                long user = le32(d, 1), id = users.size() + 1;
                users.put(user, id);
                return frame(0x66, cat(new byte[]{d[0]}, le(user, 4), le(id, 4)));
            }
            case 0x04:
                return frame(0x66, (byte) 4, (byte) (faceUsers.remove(le32(d, 1)) != null | fpUsers.remove(le32(d, 1)) != null ? 1 : 0));
            case 0x0A: {
                TreeSet<Long> all = new TreeSet<>(faceUsers.keySet());
                all.addAll(fpUsers.keySet());
                return frame(0x66, cat(new byte[]{0x0A}, le(all.size(), 4), le(fpUsers.size(), 4), le(faceUsers.size(), 4)));
            }
            case 0x0B:
                faceUsers.clear();
                fpUsers.clear();
                return frame(0x66, (byte) 0x0B, (byte) 1);
            default:
                return null;
        }
    }

    private byte[] decrypt(byte[] block) {
        if (tea) return teaDecrypt(block, key);
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return c.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** TEA, 32 rounds, big-endian words, over whole 8-byte blocks. */
    static byte[] teaDecrypt(byte[] data, byte[] key) {
        ByteBuffer k = ByteBuffer.wrap(key), b = ByteBuffer.wrap(data.clone());
        int k0 = k.getInt(0), k1 = k.getInt(4), k2 = k.getInt(8), k3 = k.getInt(12);
        for (int i = 0; i + 8 <= data.length; i += 8) {
            int v0 = b.getInt(i), v1 = b.getInt(i + 4), sum = 0x9E3779B9 * 32;
            for (int r = 0; r < 32; r++) {
                v1 -= ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >>> 5) + k3);
                v0 -= ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >>> 5) + k1);
                sum -= 0x9E3779B9;
            }
            b.putInt(i, v0).putInt(i + 4, v1);
        }
        return b.array();
    }
}
