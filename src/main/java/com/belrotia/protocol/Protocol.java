/*
 * Builds and parses the lock's binary frame: STX, sequence byte, command byte, 4-byte device ID,
 * 2-byte big-endian data length, data, then a CRC16 over the sequence through the data, appended
 * low byte first. The three packet methods write this layout into one reused 4096-byte buffer and
 * return a copy. packetDataForSeq keeps the caller's sequence, while packetData and
 * packetDataFor2Length add a random value to it. decodePacket scans received bytes for a frame
 * whose length and CRC check out, copies it into the same buffer and fills the fields behind the
 * getters, so building and decoding on one instance overwrite each other's buffer state.
 */
package com.belrotia.protocol;

import android.util.Log;

import com.belrotia.util.Crc16Util;
import com.belrotia.util.Utils;

import java.security.SecureRandom;
import java.util.Arrays;

public class Protocol {

    /**
     * This scratch buffer is shared by outgoing and decoded frames. mPacketStreamLength counts its
     * valid bytes, and getPacket and clearPacket rely on that count.
     */
    private byte[] mPacketStream = new byte[4096];
    private int mPacketStreamLength = 0;

    /**
     * It is used only to shift the sequence byte in packetData and packetDataFor2Length.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /* 解码后各个变量 */
    private int dataLength = 0;
    /**
     * The fields from here down are set only by a successful decodePacket. A failed decode leaves
     * the values from the previous success in place.
     */
    private byte[] dataStream = null;
    private byte stx;
    private byte status;
    private byte command = 0;	//命令
    private byte random = 0;	//命令序列
    private byte[] deviceID;
    /**
     * These are the two CRC bytes exactly as received, not converted to an int.
     */
    private byte[] crc16;	//CRC16校验值

    public Protocol() {
    }

    public int getDataLength() {
        return dataLength;
    }

    public byte[] getData() {
        return dataStream;
    }

    public byte getCommand() {
        return command;
    }

    public byte getSequence() {
        return random;
    }

    public byte[] getDeviceID() {
        return deviceID;
    }

    public byte[] getCrc16() {
        return crc16;
    }

    public byte getStx() {
        return stx;
    }

    public byte getStatus() {
        return status;
    }

    /**
     * Returns a copy of the valid part of the buffer, so callers cannot change the shared buffer
     * through it.
     */
    public byte[] getPacket() {
        byte[] output = new byte[mPacketStreamLength];
        System.arraycopy(mPacketStream, 0, output, 0, mPacketStreamLength);
        return output;
    }

    public byte[] packetData(byte randomKey, byte command, byte[] id,
                             byte[] data) throws Exception {
        Log.i("Protocol", "下行命令端口cmd" + command + "，seq:" + randomKey);
        // The ID check runs before clearPacket, so a rejected call leaves the previous buffer
        // contents and length unchanged.
        if (id == null || id.length != 4) {
            throw new Exception("id must be 4 bytes");
        }
        clearPacket();
        // The byte addition wraps modulo 256, so the transmitted sequence differs from randomKey
        // in a way the caller cannot predict. The log line above shows the value before this
        // change.
        randomKey += RANDOM.nextInt();
        mPacketStream[mPacketStreamLength++] = ProtocolCommand.STX;
        mPacketStream[mPacketStreamLength++] = randomKey;
        mPacketStream[mPacketStreamLength++] = command;
        System.arraycopy(id, 0, mPacketStream, mPacketStreamLength, id.length);
        mPacketStreamLength += id.length;
        if (data != null) {
            // The length is written high byte first, so 300 data bytes give 0x01 then 0x2C.
            mPacketStream[mPacketStreamLength++] = (byte) ((data.length >> 8) & 0xff);
            mPacketStream[mPacketStreamLength++] = (byte) (data.length & 0xff);
            System.arraycopy(data, 0, mPacketStream, mPacketStreamLength,
                    data.length);
            mPacketStreamLength += data.length;
        } else {
            // Null data is encoded as a zero length with no data bytes.
            mPacketStream[mPacketStreamLength++] = 0;
            mPacketStream[mPacketStreamLength++] = 0;
        }

		/* CRC校验从序列开始到数据结束 */
        int crc16 = Crc16Util.crc16(mPacketStream, 1, mPacketStreamLength - 1);
        // The CRC covers offset 1 up to the current end. With null data the frame is 9 bytes, so 8
        // are checked and the two CRC bytes make 11; with 3 data bytes, 11 are checked and the
        // frame is 14 bytes.
        mPacketStream[mPacketStreamLength++] = (byte) (crc16 & 0xff);
        mPacketStream[mPacketStreamLength++] = (byte) ((crc16 >> 8) & 0xff);
        return Utils.getSubArray(mPacketStream, 0, mPacketStreamLength);
    }

    public byte[] packetDataForSeq(byte randomKey, byte command, byte[] id,
                                   byte[] data) throws Exception {
        if (id == null || id.length != 4) {
            throw new Exception("id must be 4 bytes");
        }
        clearPacket();
        mPacketStream[mPacketStreamLength++] = ProtocolCommand.STX;
        // Unlike packetData, the sequence byte goes out exactly as passed, so the caller knows
        // which sequence was sent.
        mPacketStream[mPacketStreamLength++] = randomKey;
        mPacketStream[mPacketStreamLength++] = command;
        System.arraycopy(id, 0, mPacketStream, mPacketStreamLength, id.length);
        mPacketStreamLength += id.length;
        if (data != null) {
            mPacketStream[mPacketStreamLength++] = (byte) ((data.length >> 8) & 0xff);
            mPacketStream[mPacketStreamLength++] = (byte) (data.length & 0xff);
            System.arraycopy(data, 0, mPacketStream, mPacketStreamLength,
                    data.length);
            mPacketStreamLength += data.length;
        } else {
            mPacketStream[mPacketStreamLength++] = 0;
            mPacketStream[mPacketStreamLength++] = 0;
        }

		/* CRC校验从序列开始到数据结束 */
        int crc16 = Crc16Util.crc16(mPacketStream, 1, mPacketStreamLength - 1);
        mPacketStream[mPacketStreamLength++] = (byte) (crc16 & 0xff);
        mPacketStream[mPacketStreamLength++] = (byte) ((crc16 >> 8) & 0xff);
        return Utils.getSubArray(mPacketStream, 0, mPacketStreamLength);
    }

    public byte[] packetDataFor2Length(byte randomKey, byte command,
                                       byte[] id, byte[] data) throws Exception {
        if (id == null || id.length != 4) {
            throw new Exception("id must be 4 bytes");
        }
        clearPacket();
        // The layout and the random sequence shift are the same as in packetData, but there is no
        // log line.
        randomKey += RANDOM.nextInt();
        mPacketStream[mPacketStreamLength++] = ProtocolCommand.STX;
        mPacketStream[mPacketStreamLength++] = randomKey;
        mPacketStream[mPacketStreamLength++] = command;
        System.arraycopy(id, 0, mPacketStream, mPacketStreamLength, id.length);
        mPacketStreamLength += id.length;
        if (data != null) {
            mPacketStream[mPacketStreamLength++] = (byte) ((data.length >> 8) & 0xff);
            mPacketStream[mPacketStreamLength++] = (byte) (data.length & 0xff);
            System.arraycopy(data, 0, mPacketStream, mPacketStreamLength,
                    data.length);
            mPacketStreamLength += data.length;
        } else {
            mPacketStream[mPacketStreamLength++] = 0;
            mPacketStream[mPacketStreamLength++] = 0;
        }

		/* CRC校验从序列开始到数据结束 */
        int crc16 = Crc16Util.crc16(mPacketStream, 1, mPacketStreamLength - 1);
        mPacketStream[mPacketStreamLength++] = (byte) (crc16 & 0xff);
        mPacketStream[mPacketStreamLength++] = (byte) ((crc16 >> 8) & 0xff);
        return Utils.getSubArray(mPacketStream, 0, mPacketStreamLength);
    }

    public boolean decodePacket(byte data[]) {
        // 11 bytes is the smallest possible frame, one with zero data bytes.
        if (data == null || data.length < 11) {
			/* 帧头1，序列1，命令1，ID4，长度2，CRC2 */
            return false;
        }
        boolean isSuccess = false;
        // A frame can only start where at least 11 bytes remain, so a 20-byte input tries start
        // positions 0 through 9.
        for (int index = 0; index + 11 <= data.length; index++) {
            if (data[index] == ProtocolCommand.STX) {
				/* 查找帧头 */
                byte[] temps = Utils.getSubArray(data, index + ProtocolCommand.OFFSET_DATA_LENGTH, 2);
                // The 11 covers STX, sequence, command, the 4 ID bytes, the 2 length bytes and the
                // 2 CRC bytes. A length field of 3 therefore means a 14-byte frame.
                int packetSize = Utils.byte2Int(temps) + 11;
                mPacketStreamLength = packetSize;
                // A candidate whose declared size runs past the end of the input is skipped and
                // the scan moves on one byte, so a stray STX value does not end the search.
                if (mPacketStreamLength < 11
                        || mPacketStreamLength > (data.length - index)) {
					/* 通信包长度小于 11或者大于帧头之后DATA的长度为非法 */
                    continue;
                }
				/* CRC校验从序列开始到数据结束 */
                byte crcHex[] = Utils.getSubArray(data, mPacketStreamLength
                        +  index - 2, 2);
                int packetCrc = Utils.byte2ToInt(crcHex);
                // The CRC is recomputed from index+1 over the frame size minus 3, which is the
                // sequence through the data without STX and the stored CRC; a 14-byte frame checks
                // 11 bytes. On a mismatch the scan continues.
                int testCrc = Crc16Util.crc16(data, index + 1,
                        mPacketStreamLength - 3);

                if (packetCrc != testCrc) {
                    continue;
                }
                System.arraycopy(data, index, mPacketStream, 0,
                        mPacketStreamLength);
				/* 解码 */
                temps = Utils.getSubArray(data, index + ProtocolCommand.OFFSET_DATA_LENGTH, 2);
                // The length field counts the status byte too. status is read at
                // OFFSET_DATA_BEGIN, and dataStream gets dataLength - 1 bytes from frame offset
                // 10, so a length of 3 gives a 2-byte dataStream.
                dataLength = Utils.byte2Int(temps);
                status = data[index + ProtocolCommand.OFFSET_DATA_BEGIN];
                dataStream = new byte[dataLength - 1];
                System.arraycopy(data, index + 10, dataStream, 0,
                        dataLength - 1);
                command = data[index + ProtocolCommand.OFFSET_DATA_CMD];
                random = data[index + ProtocolCommand.OFFSET_RANDOM];
                this.deviceID = new byte[4];
                System.arraycopy(data, index + ProtocolCommand.OFFSET_DATA_DEVICE_ID_BEGIN, deviceID, 0, deviceID.length);
                crc16 = new byte[2];
                System.arraycopy(data, index + mPacketStreamLength
                        - 2, crc16, 0, crc16.length);
                stx = data[index];
                isSuccess = true;
                // The scan stops at the first frame that passes, so any later frames in the same
                // input are ignored.
                break;
            }
        }
        return isSuccess;
    }

    private void clearPacket() {
        // Only the bytes used by the previous frame are zeroed, not the whole 4096-byte buffer,
        // before the length is reset to 0.
        Arrays.fill(mPacketStream, 0, mPacketStreamLength, (byte) 0);
        mPacketStreamLength = 0;
    }

}
