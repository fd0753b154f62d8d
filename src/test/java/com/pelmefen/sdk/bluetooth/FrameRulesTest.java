/*
 * Checks the reader's 20-byte frame format and how replies are parsed. Requests from
 * CommandBuilder, FingerprintCommand and X1000Command are each STX 2, length 20, a command byte
 * and ETX 3. BluetoothConnection.handleReceived passes well-formed replies to the listener and
 * sends everything else to onError. The last test checks TEA against a fixed block, a round trip
 * through verifyCommand, and the key-length check.
 */
package com.pelmefen.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    /**
     * Sixteen ASCII bytes, the key length TEA takes.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();

    @Test
    public void everyRequestIsOneFramedPacketWithItsFill() {
        CommandBuilder c = new CommandBuilder();
        c.setKey(KEY, 0);
        byte[][] frames = {c.getTimeCommand(), c.getBindCommand(), c.enableBrushCardCommand(true), c.openDoorCommand(true, "D2040000", "0000"),
                c.bindCommand(5, 1, 0x123456, 8, "DEV01"), c.sendRandCommand(), FingerprintCommand.getInstance().register(300),
                X1000Command.getInstance().registerFace(0x12345678L)};
        // The expected command byte of each frame, in the same order as frames.
        byte[] cmds = {'B', 'V', '4', 'Q', 'S', 'O', 0x78, 0x66};
        for (int i = 0; i < frames.length; i++) {
            // Every request is padded to 20 bytes: STX at 0, length at 1, command at 2, payload in
            // 3 to 18, ETX at 19.
            assertEquals(20, frames[i].length);
            assertEquals(2, frames[i][0]);
            assertEquals(20, frames[i][1]);
            assertEquals(cmds[i], frames[i][2]);
            assertEquals(3, frames[i][19]);
        }
        assertEquals((byte) 0xFF, frames[0][10]);
        // For bindCommand(5, 1, 0x123456, 8, "DEV01"), 0x51 packs 5 and 1 into the high and low
        // nibbles, 8 follows, then 0x123456 low byte first as 56 34 12, then the number in ASCII
        // ended by 0.
        assertArrayEquals(new byte[]{0x51, 8, 0x56, 0x34, 0x12, 'D', 'E', 'V', '0', '1', 0}, Arrays.copyOfRange(frames[4], 3, 14));
        // register(300) writes 300 as 0x012C, high byte first, followed by fixed bytes.
        assertArrayEquals(new byte[]{1, 0x2C, -1, -1, 0, 0, -1}, Arrays.copyOfRange(frames[6], 3, 10));
        // registerFace writes 0x12345678 low byte first, after a leading 1.
        assertArrayEquals(new byte[]{1, 0x78, 0x56, 0x34, 0x12, 0}, Arrays.copyOfRange(frames[7], 3, 9));
    }

    @Test
    public void badFramesGoToOnError() {
        List<String> heard = new ArrayList<>();
        BluetoothConnection link = new BluetoothConnection(RuntimeEnvironment.getApplication(), null);
        link.setListener(new BluetoothListener() {
            public void onError(byte[] bytes) { heard.add("error " + bytes.length); }
            public void onGetVersionResponse(byte version) { heard.add("version " + version); }
        });
        // A minimal valid reply: STX, length 20, command '7', payload byte 9 (the version), ETX.
        byte[] good = new byte[20];
        good[0] = 2;
        good[1] = 20;
        good[2] = '7';
        good[3] = 9;
        good[19] = 3;
        link.handleReceived(good);
        byte[] badStx = good.clone(), badEtx = good.clone(), tooLong = good.clone(), tooShortLen = good.clone(), unknown = good.clone();
        badStx[0] = 1;
        badEtx[19] = 2;
        tooLong[1] = 21;
        tooShortLen[1] = 3;
        unknown[2] = 0x57;
        // Each broken copy and the three-byte fragment reach onError with all the bytes received.
        // The faults are a wrong STX or ETX, a length of 21 beyond the 20 bytes, a length of 3 too
        // short for the frame, and the unknown command 0x57.
        for (byte[] bad : new byte[][]{badStx, badEtx, tooLong, tooShortLen, unknown, {2, 20, '7'}}) link.handleReceived(bad);
        assertEquals(List.of("version 9", "error 20", "error 20", "error 20", "error 20", "error 20", "error 3"), heard);
    }

    @Test
    public void verifyAnswerPassesOnlyWithAPayload() {
        List<Boolean> heard = new ArrayList<>();
        BluetoothConnection link = new BluetoothConnection(RuntimeEnvironment.getApplication(), null);
        link.setListener(new BluetoothListener() {
            public void onVerifyResponse(boolean ok) { heard.add(ok); }
        });
        // A length of 4 leaves no payload between the command and ETX, so verification reports
        // false; two payload bytes make it true.
        link.handleReceived(new byte[]{2, 4, 0x50, 3});
        link.handleReceived(new byte[]{2, 6, 0x50, 'o', 'k', 3});
        assertEquals(List.of(false, true), heard);
    }

    @Test
    public void teaRoundTripsThroughTheNativeLibrary() throws Exception {
        byte[] zero = new byte[8];
        assertArrayEquals(CommandBuilder.parseHexStr2Byte("41EA3A0A94BAA940"), CommandBuilder.encode_tea(zero, new byte[16]));

        byte[] rand = "reader-challenge".getBytes();
        CommandBuilder c = new CommandBuilder(EncryptType.TEA);
        c.setKey(KEY, 0);
        // Bytes 3 to 18 carry the sixteen-byte challenge sealed with the key, which must differ
        // from the challenge and decode back to it.
        byte[] sealed = Arrays.copyOfRange(c.verifyCommand(rand, c.getKey()), 3, 19);
        assertFalse(Arrays.equals(rand, sealed));
        assertArrayEquals(rand, CommandBuilder.decode_tea(sealed, KEY));
        // An eight-byte key is rejected.
        assertThrows(IllegalArgumentException.class, () -> CommandBuilder.encode_tea(rand, new byte[8]));
    }
}
