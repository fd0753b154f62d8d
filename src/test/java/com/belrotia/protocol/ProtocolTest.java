package com.belrotia.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static final byte[] DEVICE_ID = {0x11, 0x22, 0x33, 0x44};

    @Test
    public void builtFrameIsParsedBackWithItsFieldsAndCrc() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleConnectResponse(DEVICE_ID, 0x01020304, (byte) 0x05);

        Protocol parsed = ProtocolAPI.getInstance().streamToProtocol(frame);

        assertNotNull(parsed);
        assertEquals((byte) 0xa8, frame[0]);
        assertEquals(ProtocolCommand.BLE_CMD_AUTH_FEEDBACK, parsed.getCommand());
        assertEquals(frame[1], parsed.getSequence());
        assertArrayEquals(DEVICE_ID, parsed.getDeviceID());
        assertEquals(5, parsed.getDataLength());
        assertEquals(0x04, parsed.getStatus());
        assertArrayEquals(new byte[]{0x03, 0x02, 0x01, 0x05}, parsed.getData());
        assertArrayEquals(Arrays.copyOfRange(frame, frame.length - 2, frame.length), parsed.getCrc16());
    }

    @Test
    public void frameIsFoundAfterLeadingNoiseAndKeepsTheCallersSequence() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleOpenDoor((byte) 0x21, DEVICE_ID, new byte[]{0x01});
        byte[] noisy = new byte[frame.length + 2];
        noisy[0] = 0x07;
        noisy[1] = 0x09;
        System.arraycopy(frame, 0, noisy, 2, frame.length);

        Protocol parsed = ProtocolAPI.getInstance().streamToProtocol(noisy);

        assertNotNull(parsed);
        assertEquals(ProtocolCommand.BLE_CMD_OPEN_DOOR, parsed.getCommand());
        assertEquals(0x21, parsed.getSequence());
    }

    @Test
    public void frameWithOneChangedByteIsRefused() throws Exception {
        byte[] frame = ProtocolAPI.getInstance().bleConnectResponse(DEVICE_ID, 7, (byte) 1);
        for (int i = 1; i < frame.length; i++) {
            byte[] broken = frame.clone();
            broken[i] ^= 0x40;
            assertNull("byte " + i, ProtocolAPI.getInstance().streamToProtocol(broken));
        }
    }
}
