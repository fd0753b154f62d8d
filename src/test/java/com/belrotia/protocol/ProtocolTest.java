/*
 * Checks the lock's frame protocol through ProtocolAPI. Frames from the request builders are
 * parsed back with streamToProtocol, which must find the 0xa8 header after leading noise and must
 * return null when any byte, the length or the CRC does not fit. Further tests check that both
 * bleSetAuthMode forms agree and that firmware chunks broadcast through BleOperation carry their
 * number and length. The last test covers the byte and time helpers in Utils and TimeUtils.
 */
package com.belrotia.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrotia.main.BleOperation;
import com.belrotia.util.TimeUtils;
import com.belrotia.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * The parse tests compare this four-byte device ID back field by field.
     */
    private static final byte[] DEVICE_ID = {0x11, 0x22, 0x33, 0x44};

    @Test
    public void builtFrameIsParsedBackWithItsFieldsAndCrc() throws Exception {
        // An auth feedback frame built from the device ID, a 32-bit value and one trailing byte.
        byte[] frame = ProtocolAPI.getInstance().bleConnectResponse(DEVICE_ID, 0x01020304, (byte) 0x05);

        Protocol parsed = ProtocolAPI.getInstance().streamToProtocol(frame);

        assertNotNull(parsed);
        assertEquals((byte) 0xa8, frame[0]);
        assertEquals(ProtocolCommand.BLE_CMD_AUTH_FEEDBACK, parsed.getCommand());
        assertEquals(frame[1], parsed.getSequence());
        assertArrayEquals(DEVICE_ID, parsed.getDeviceID());
        // A length of 5 is one status byte plus four data bytes. The 32-bit value travels low byte
        // first: 0x04 lands in the status and 03 02 01 start the data, followed by the 0x05 byte.
        assertEquals(5, parsed.getDataLength());
        assertEquals(0x04, parsed.getStatus());
        assertArrayEquals(new byte[]{0x03, 0x02, 0x01, 0x05}, parsed.getData());
        // The CRC is the frame's last two bytes.
        assertArrayEquals(Arrays.copyOfRange(frame, frame.length - 2, frame.length), parsed.getCrc16());
    }

    @Test
    public void frameIsFoundAfterLeadingNoiseAndKeepsTheCallersSequence() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleOpenDoor((byte) 0x21, DEVICE_ID, new byte[]{0x01});
        // Two junk bytes ahead of the frame, which the parser has to skip to reach the header.
        byte[] noisy = new byte[frame.length + 2];
        noisy[0] = 0x07;
        noisy[1] = 0x09;
        System.arraycopy(frame, 0, noisy, 2, frame.length);

        Protocol parsed = ProtocolAPI.getInstance().streamToProtocol(noisy);

        assertNotNull(parsed);
        assertEquals(ProtocolCommand.BLE_CMD_OPEN_DOOR, parsed.getCommand());
        // The parsed sequence is the 0x21 given to bleOpenDoor.
        assertEquals(0x21, parsed.getSequence());
    }

    @Test
    public void frameWithOneChangedByteIsRefused() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleConnectResponse(DEVICE_ID, 7, (byte) 1);
        // Flips bit 0x40 of each byte after the header, one byte at a time, and expects null every
        // time, so every field after the header is covered by some check.
        for (int i = 1; i < frame.length; i++) {
            byte[] broken = frame.clone();
            broken[i] ^= 0x40;
            assertNull("byte " + i, ProtocolAPI.getInstance().streamToProtocol(broken));
        }
    }

    @Test
    public void frameCutShortAfterNoiseOrAHeaderByteAtTheEndIsRefused() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleOpenDoor((byte) 0x21, DEVICE_ID, new byte[]{0x01});
        // The frame is shifted one place behind a noise byte and loses its last byte, so the
        // length and CRC can no longer match.
        byte[] cut = new byte[frame.length];
        cut[0] = 0x07;
        System.arraycopy(frame, 0, cut, 1, frame.length - 1);
        // Twelve bytes ending in a lone header byte: a header with nothing after it must not be
        // parsed.
        byte[] tail = new byte[12];
        tail[11] = (byte) 0xa8;

        assertNull(ProtocolAPI.getInstance().streamToProtocol(cut));
        assertNull(ProtocolAPI.getInstance().streamToProtocol(tail));
    }

    @Test
    public void bothAuthModeFormsSendTypeThenState() throws Exception {
        ProtocolAPI api = ProtocolAPI.getInstance();
        // The plain form and the form taking a sequence first must give the same status, the type
        // 1, and the same data.
        Protocol plain = api.streamToProtocol(api.bleSetAuthMode(DEVICE_ID, (byte) 1, (byte) 2));
        Protocol withSeq = api.streamToProtocol(api.bleSetAuthMode((byte) 5, DEVICE_ID, (byte) 1, (byte) 2));

        assertEquals(1, withSeq.getStatus());
        assertEquals(withSeq.getStatus(), plain.getStatus());
        assertArrayEquals(withSeq.getData(), plain.getData());
    }

    @Test
    public void firmwareChunksGoOutNumberedWithTheirLength() {
        Context app = RuntimeEnvironment.getApplication();
        List<byte[]> sent = new ArrayList<>();
        // Records each frame that BleOperation broadcasts for sending.
        BroadcastReceiver lock = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getByteArrayExtra("ACTION_BLE_SEND_COMMEND"));
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(lock, new IntentFilter("ACTION_BLE_SEND_COMMEND"));
        // The flash-clear frame is broadcast too; sent.clear() drops it once the looper has
        // delivered it.
        BleOperation.onBleClearFlash(app);
        // LocalBroadcastManager delivers on the main looper, so the looper must be idled before
        // sent is read.
        shadowOf(Looper.getMainLooper()).idle();
        sent.clear();

        BleOperation.onBleUpload(new byte[]{9, 8, 7}, app);
        BleOperation.onBleUpload(new byte[]{6, 5}, app);
        shadowOf(Looper.getMainLooper()).idle();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(lock); // it outlives the test's application

        Protocol first = ProtocolAPI.getInstance().streamToProtocol(sent.get(0));
        Protocol second = ProtocolAPI.getInstance().streamToProtocol(sent.get(1));
        assertEquals(1, first.getStatus());
        // The status carries the chunk number, 1 then 2, and the data is 0, the chunk length, 0,
        // then the chunk bytes: {0, 3, 0, 9, 8, 7} for three bytes.
        assertArrayEquals(new byte[]{0, 3, 0, 9, 8, 7}, first.getData());
        assertEquals(2, second.getStatus());
        assertArrayEquals(new byte[]{0, 2, 0, 6, 5}, second.getData());
    }

    @Test
    public void hexFormsLeaveTheCallersBytesAndTimesAreSeconds() {
        byte[] id = {1, 2, 3, 4};

        // With the reverse flag the range is taken from the reversed array: {4, 3, 2, 1} from
        // index 0 for two bytes gives {4, 3}.
        assertArrayEquals(new byte[]{4, 3}, Utils.getSubArray(id, 0, 2, true));
        assertEquals("04030201", Utils.byteArrayToHexString(id, 0, 4, true));
        // Both calls leave the caller's array in its original order.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, id);
        // Reading 1700000000 as seconds since the epoch gives 2023 in any time zone, which shows
        // TimeStamp2Date expects seconds.
        assertEquals("2023", TimeUtils.TimeStamp2Date("1700000000", "yyyy"));
    }
}
