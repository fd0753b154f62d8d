/*
 * Builds the byte packets sent to a device over BLE, one public method per command. Each builder
 * checks its arguments, copies the 4-byte device ID into shared state through setDeviceID, and
 * lays out a payload specific to that command. It then passes the sequence byte, the command code
 * from ProtocolCommand, the device ID and the payload to the shared Protocol instance to be
 * framed. Builders without a seq parameter use mSeq through packetData, while those with one use
 * packetDataForSeq. Received bytes go the other way, through streamToProtocol or the static
 * getCommand and getSequence header readers. One lazily created instance is handed out by
 * getInstance.
 */
package com.belrotia.protocol;

import com.belrotia.util.Utils;

import java.util.Arrays;
import java.util.List;

import static com.belrotia.protocol.ProtocolCommand.*;

public class ProtocolAPI implements ProtocolAPIInterface {

    /**
     * Created on the first getInstance call and then returned by every later call.
     */
    private static ProtocolAPI mInstance = null;

    private Protocol mProtocol;
    /**
     * This buffer is filled in place by setDeviceID on every command, so it always holds the ID
     * from the most recent call.
     */
    private byte[] mDeviceID;
    /**
     * This class only reads this value, so every packet built without an explicit seq carries
     * 0x3E.
     */
    private byte mSeq = 0x3E;

    private ProtocolAPI() {
        mProtocol = new Protocol();
        mDeviceID = new byte[4];
    }

    public static ProtocolAPI getInstance() {
        if (mInstance == null)
            mInstance = new ProtocolAPI();
        return mInstance;
    }

    /**
     * Returns the live buffer rather than a copy, so the caller sees the contents change when
     * later commands are built.
     */
    public byte[] getCurrentDeviceID() {
        return mDeviceID;
    }

    //Device Info
    @Override
    public byte[] bleGetFirmwareVersion(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_FIRMWARE_VERSION, deviceID, null);
        return packet;
    }

    //Auth
    @Override
    public byte[] bleConnect(byte[] deviceID, byte time) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[]{time};
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_AUTH, deviceID, data);
        return packet;
    }

    //Upload&Upgrade
    @Override
    public byte[] bleCheckFlash(byte seq, byte[] deviceID, byte result) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[]{result};
        // Uses the caller's seq instead of mSeq, as do all the other overloads that take a seq
        // byte.
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_CHECK_FLASH, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleClearFlash(byte seq, byte[] deviceID, byte result) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[]{result};
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_CLEAR_FLASH, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleUpload(byte[] deviceID, int packetNum, int packetLen, byte[] packetData) throws Exception {
        setDeviceID(deviceID);
        // Each value is sent as two bytes, so anything above 0xffff would be cut off and is
        // rejected here instead.
        if (packetNum > 0xffff || packetLen > 0xffff)
            throw new Exception("packet length must less than 4 bytes");

        byte[] sourceNum = bytesParseInt(packetNum);
        byte[] sourceLen = bytesParseInt(packetLen);

        byte[] allData = new byte[4 + packetData.length];

        // bytesParseInt returns the high byte first, and this swap stores each value low byte
        // first. For example, packetNum 0x0102 gives {0x01,0x02}, which is written as 0x02,0x01.
        // The payload is num(2), len(2), then packetData.
        allData[0] = sourceNum[1];
        allData[1] = sourceNum[0];
        allData[2] = sourceLen[1];
        allData[3] = sourceLen[0];

        System.arraycopy(packetData, 0, allData, 4, packetData.length);

        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_UPLOAD, deviceID, allData);
        return packet;
    }

    @Override
    public byte[] checkUploadResult(byte seq, byte[] deviceID, byte checkResult) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[]{checkResult};
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_CHECK_UPLOAD_RESULT, deviceID, data);
        return packet;
    }

    //指令状态反馈
    @Override
    public byte[] bleConnectResponse(byte[] deviceID, int resultCode, byte result) throws Exception {
        setDeviceID(deviceID);
        byte[] userByteCode = Utils.intTo4Byte(resultCode);
        // setDeviceID has already enforced 4 bytes, so this buffer is 5 bytes: the four from
        // intTo4Byte followed by the result byte at index 4.
        byte[] data = new byte[deviceID.length + 1];
        System.arraycopy(userByteCode, 0, data, 0, 4);
        data[deviceID.length] = result;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_AUTH_FEEDBACK, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleConnectResponse(byte[] deviceID, int result) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[1];
        // Only the low 8 bits of result are sent, so 0x1FF goes out as 0xFF.
        data[0] = (byte) result;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_AUTH_FEEDBACK, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleSynchronizedTime(byte[] deviceID, int time) throws Exception {
        setDeviceID(deviceID);
        byte[] data = Utils.intTo4Byte(time);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_SYNC_TIME, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleSetReaderID(byte[] deviceID, byte[] newDeviceID) throws Exception {
        setDeviceID(deviceID);
        if (newDeviceID == null || newDeviceID.length != 4)
            throw new Exception("newdeviceid not null");
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_SET_DEVICE_ID, deviceID, newDeviceID);
        return packet;
    }

    @Override
    public byte[] bleSetOpenTime(byte[] deviceID, int openTime) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[2];
        // The value is written low byte first and bits above 16 are dropped. For example, 300
        // (0x012C) becomes {0x2C,0x01}.
        data[0] = (byte) (openTime & 0xff);
        data[1] = (byte) ((openTime >> 8) & 0xff);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_SET_OPEN_TIME, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleAddWhiteList(byte[] deviceID, List<byte[]> whiteids) throws Exception {
        setDeviceID(deviceID);
        if (whiteids == null || whiteids.size() == 0)
            throw new Exception("whitelist not null");
        // The layout is op code, count, then the IDs back to back. The size assumes 4 bytes per
        // ID, but the copy advances by each entry's own length. Two IDs give 10 bytes, and a count
        // over 255 wraps in the byte at index 1.
        byte[] data = new byte[2 + whiteids.size() * 4];
        data[0] = WHITE_LIST_OPERATE_CODE_ADD;
        data[1] = (byte) whiteids.size();
        int i = 2;
        for (int j = 0; j < whiteids.size(); j++) {
            System.arraycopy(whiteids.get(j), 0, data, i, whiteids.get(j).length);
            i += whiteids.get(j).length;
        }
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_WHILE_LIST_CONFIG, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleDeleteWhiteList(byte[] deviceID, List<byte[]> whiteids) throws Exception {
        setDeviceID(deviceID);
        if (whiteids == null || whiteids.size() == 0)
            throw new Exception("whitelist not null");
        byte[] data = new byte[2 + whiteids.size() * 4];
        // This is the same command code as add; only the op code in the first byte tells the
        // device which operation is meant.
        data[0] = WHITE_LIST_OPERATE_CODE_DELETE;
        data[1] = (byte) whiteids.size();
        int i = 2;
        for (int j = 0; j < whiteids.size(); j++) {
            System.arraycopy(whiteids.get(j), 0, data, i, whiteids.get(j).length);
            i += whiteids.get(j).length;
        }
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_WHILE_LIST_CONFIG, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleResponseHeartbeat(byte[] deviceID, byte seq, int sycTime) throws Exception {
        setDeviceID(deviceID);
        // The time goes out as the four bytes from Utils.intTo4Byte, under the caller's seq.
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_HEADERBEAT_RESPONSE, deviceID, Utils.intTo4Byte(sycTime));
        return packet;
    }

    @Override
    public byte[] bleGetWhieList(byte[] deviceID, int index, int length) throws Exception {
        setDeviceID(deviceID);
        // Only counts above 10 are rejected, so zero or negative counts still pass. The payload is
        // index(2) then count(2).
        if (length > 10)
            throw new Exception("white list num range 1 - 10");
        byte[] data = new byte[4];
        byte[] indexByte = Utils.intTo2Byte(index);
        byte[] lengthByte = Utils.intTo2Byte(length);
        System.arraycopy(indexByte, 0, data, 0, 2);
        System.arraycopy(lengthByte, 0, data, 2, 2);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_WHITE_LIST, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleOpenDoor(byte[] deviceID, byte[] openType) throws Exception {
        setDeviceID(deviceID);
        if (openType == null)
            throw new Exception("id not null");
        // Exactly one byte is allowed, and it is passed through unchanged as the payload.
        if (openType.length != 1)
            throw new Exception("id length error, maxlen 1 bytes");
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_OPEN_DOOR, deviceID, openType);
        return packet;
    }

    @Override
    public byte[] bleOpenDoor(byte seq, byte[] deviceID, byte[] openType) throws Exception {
        setDeviceID(deviceID);
        if (openType == null)
            throw new Exception("id not null");
        if (openType.length != 1)
            throw new Exception("id length error, maxlen 1 bytes");
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_OPEN_DOOR, deviceID, openType);
        return packet;
    }

    @Override
    public byte[] reboot(byte[] deviceID, byte[] data) throws Exception {
        setDeviceID(deviceID);
        // Only null is rejected; the payload length is not checked.
        if (data == null)
            throw new Exception("id not null");
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_REBOOT, deviceID, data);
        return packet;
    }

    @Override
    public byte[] reboot(byte seq, byte[] deviceID, byte result) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[]{result};
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_REBOOT, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleSetWorkParameters(byte[] deviceID, byte[] data) throws Exception {
        setDeviceID(deviceID);
        // The payload is passed through without any check.
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_SET_WORK_PARAMETERS, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleGetWorkParameters(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_WORK_PARAMETERS, deviceID, null);
        return packet;
    }

    @Override
    public byte[] bleGetWhiteListCount(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[1];
        // This sends a one-byte payload on the white-list config command, and op code 0x04 selects
        // the count query.
        data[0] = WHITE_LIST_OPERATE_CODE_NUM;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_WHILE_LIST_CONFIG, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleClearAllWhiteList(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[1];
        data[0] = WHITE_LIST_OPERATE_CODE_DEL_ALL;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_WHILE_LIST_CONFIG, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleGetLogcatCount(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        // The payload is the same 5-byte shape as bleGetLogcat, with only the op code set and the
        // index and count bytes left as zero.
        byte[] data = new byte[5];
        data[0] = LOGCAT_OPERATE_CODE_GET_NUM;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_OPEN_DOOR_RECORD, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleClearLogcat(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[5];
        data[0] = LOGCAT_OPERATE_CODE_DELETE_ALL;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_OPEN_DOOR_RECORD, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleGetLogcat(byte[] deviceID, int index, int length) throws Exception {
        setDeviceID(deviceID);
        // Only counts above 10 are rejected. The payload is op(1), index(2), count(2).
        if (length > 10)
            throw new Exception("logcat num range 1 - 10");
        byte[] data = new byte[5];
        data[0] = LOGCAT_OPERATE_CODE_GET;
        byte[] indexByte = Utils.intTo2Byte(index);
        byte[] lengthByte = Utils.intTo2Byte(length);
        System.arraycopy(indexByte, 0, data, 1, 2);
        System.arraycopy(lengthByte, 0, data, 3, 2);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_OPEN_DOOR_RECORD, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleEarseApp(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_UPGRADE_EARSE_APP, deviceID, null);
        return packet;
    }

    @Override
    public byte[] bleLoadAppData(byte[] deviceID, int indexTimes, int perPacketLen, int fileSize, byte[] data, int length) throws Exception {
        setDeviceID(deviceID);
        if (data == null || data.length < length)
            throw new Exception("outputstream not null");

        // There are 7 header bytes plus data, so a length above 505 makes the arraycopy below
        // throw. Every field here is written high byte first, unlike bleSetOpenTime.
        byte[] tmpBuff = new byte[512];
        tmpBuff[0] = (byte) (perPacketLen >> 16 & 0xff);//数据地址
        tmpBuff[1] = (byte) (perPacketLen >> 8 & 0xff);
        tmpBuff[2] = (byte) (perPacketLen & 0xff);
        tmpBuff[3] = (byte) (fileSize >> 8 & 0xff);//数据长度
        tmpBuff[4] = (byte) (fileSize & 0xff);
        tmpBuff[5] = (byte) (indexTimes >> 8 & 0xff);//第几次
        tmpBuff[6] = (byte) (indexTimes & 0xff);
        //address(3)+filesize(2)+times(2)+data(x)
        System.arraycopy(data, 0, tmpBuff, 7, length);
        // Only the first 7 + length bytes of the 512-byte buffer are sent.
        byte[] packet = mProtocol.packetDataFor2Length(mSeq, BLE_CMD_UPGRADE_LOAD_APP, deviceID, Utils.getSubArray(tmpBuff, 0, 7 + length));
        return packet;
    }

    @Override
    public byte[] bleCheckApp(byte[] deviceID, int adress, int filesize, int checksum) throws Exception {
        setDeviceID(deviceID);
        // The layout is address(3), filesize(3) and checksum(2), all high byte first. For example,
        // filesize 70000 (0x011170) is written as 01 11 70.
        byte[] data = new byte[8];
        data[0] = (byte) (adress >> 16 & 0xff);
        data[1] = (byte) (adress >> 8 & 0xff);
        data[2] = (byte) (adress & 0xff);
        //文件数据长度
        data[3] = (byte) (filesize >> 16 & 0xff);
        data[4] = (byte) (filesize >> 8 & 0xff);
        data[5] = (byte) (filesize & 0xff);
        //校验和
        data[6] = (byte) (checksum >> 8 & 0xff);
        data[7] = (byte) (checksum & 0xff);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_UPGRADE_CHECK, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleSetAuthMode(byte[] deviceID, byte type, byte state) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[2];
        // Type before state, as in the overload with a sequence.
        data[0] = type;
        data[1] = state;
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_SET_AUTH_MODE, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleSetAuthMode(byte seq, byte[] deviceID, byte type, byte state) throws Exception {
        setDeviceID(deviceID);
        byte[] data = new byte[2];
        data[0] = type;
        data[1] = state;
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_SET_AUTH_MODE, deviceID, data);
        return packet;
    }

    @Override
    public byte[] bleGetAuthMode(byte[] deviceID) throws Exception {
        setDeviceID(deviceID);
        byte[] packet = mProtocol.packetData(mSeq, BLE_CMD_GET_AUTH_MODE, deviceID, null);
        return packet;
    }

    @Override
    public byte[] bleApplyKey(byte seq, byte[] deviceID, byte randomNum, byte[] part1Key, byte[] part2Key) throws Exception {
        setDeviceID(deviceID);
        // The layout is randomNum followed by exactly 4 bytes from each key part. Extra bytes are
        // ignored, and a part shorter than 4 makes arraycopy throw.
        byte[] data = new byte[9];
        data[0] = randomNum;
        System.arraycopy(part1Key, 0, data, 1, 4);
        System.arraycopy(part2Key, 0, data, 5, 4);
        byte[] packet = mProtocol.packetDataForSeq(seq, BLE_CMD_APPLY_KEY, deviceID, data);
        return packet;
    }


    /**
     * Every public builder calls this first, so a bad ID throws before any payload is built.
     * Copying into the existing buffer keeps the array returned by getCurrentDeviceID the same
     * object.
     */
    private void setDeviceID(byte[] deviceID) throws Exception {
        if (deviceID == null || deviceID.length != 4)
            throw new Exception("Device id must be 4 bytes");
        System.arraycopy(deviceID, 0, mDeviceID, 0, deviceID.length);
    }


    /**
     * Returns -1 for null or too-short input, which as a byte equals a real 0xFF command code.
     */
    public static byte getCommand(byte[] data) {
        if (data != null && data.length > OFFSET_DATA_CMD) {
            return data[OFFSET_DATA_CMD];
        }
        return -1;
    }

    /**
     * The sequence byte is read from the slot ProtocolCommand calls OFFSET_RANDOM.
     */
    public static byte getSequence(byte[] data) {
        if (data != null && data.length > OFFSET_RANDOM) {
            return data[OFFSET_RANDOM];
        }
        return -1;
    }

    public Protocol streamToProtocol(byte[] stream) {
        // This uses a fresh Protocol for each stream, separate from mProtocol, and returns null
        // whenever decodePacket reports failure.
        Protocol receiverProtocol = new Protocol();
        if (!receiverProtocol.decodePacket(stream)) {
            return null;
        }
        return receiverProtocol;
    }

    /**
     * Zero-pads the decimal form of num to n characters, so padLeft(42,5) gives "00042". A number
     * with more than n characters makes arraycopy throw, and a minus sign stays in place, so
     * padLeft(-5,3) gives "0-5".
     */
    public String padLeft(int num, int n) {
        String src = String.valueOf(num);
        byte[] bt = new byte[n];
        byte[] ss = src.getBytes();
        Arrays.fill(bt, (byte) '0');
        System.arraycopy(ss, 0, bt, n - ss.length, ss.length);
        return new String(bt);
    }

    /**
     * The result is high byte first and bits above 16 are dropped. For example, 0x1234 gives
     * {0x12,0x34} and 0x12345 gives {0x23,0x45}.
     */
    public byte[] bytesParseInt(int tag) {
        byte[] buf = new byte[2];
        buf[0] = (byte) ((tag & 0xFF00) >> 8); //0xFF00 取高8位，然后右移8位
        buf[1] = (byte) (tag & 0xFF); //0xFF 表示取低8位
        return buf;
    }
}
