/*
 * Builds command frames for an X1000 device and decodes its replies. Every frame uses opcode 0x66
 * with a sub-command byte at index 3. Each builder takes a frame from newFilledPacket(0x14, 0),
 * writes 0x02 and 0x14 at the start and 0x03 at index 19, and packs multi-byte arguments
 * little-endian. Each builder also records in expectedResponse which request was built last.
 * dispatchResponse switches on data[0], and for sub-commands 0x06 to 0x09, which two requests each
 * share, it uses expectedResponse to choose the callback, so a reply is read against the request
 * most recently built. registerFace and registerFP also store the user id that the registration
 * replies are checked against.
 */
package com.pelmefen.sdk.bluetooth;

/**
 * x1000指令
 */
public class X1000Command extends CommandBase {

    /**
     * A single eager instance, so every caller of getInstance shares the expectedResponse and
     * registeredUserId fields below.
     */
    private static X1000Command instance = new X1000Command();

    private X1000Command() {
    }

    public static X1000Command getInstance() {
        return instance;
    }

    /**
     * Starts at 0, and each builder overwrites it with its own code from 1 to 15. dispatchResponse
     * reads only 5 to 12, to split replies to sub-commands 0x06 to 0x09. If a new request is built
     * before the earlier reply is dispatched, that reply is routed by the new code.
     */
    private int expectedResponse = 0;
    /**
     * Holds the id from the last registerFace or registerFP call. A registration reply counts as a
     * success only when the id it echoes equals this value.
     */
    private long registeredUserId;

    @Override
    protected void dispatchResponse(byte cmd, byte[] data, BluetoothListener listener) {
        // The switch uses data[0], the sub-command byte, not cmd. Each case reads fixed offsets,
        // so data must be long enough, up to 16 bytes for the template-data branches of 0x06 and
        // 0x07.
        switch (data[0]) {
            case 0x01:
                // Reads an unsigned 32-bit little-endian value. For example, bytes
                // 0x10,0x27,0x00,0x00 give 0x2710 = 10000. Using long keeps values at or above
                // 2^31 positive.
                long faceUserId = (long) (data[1] & 0xff)
                        + ((long) (data[2] & 0xff) << 8)
                        + ((long) (data[3] & 0xff) << 16)
                        + ((long) (data[4] & 0xff) << 24);
                long faceBackUserId = (long) (data[5] & 0xff)
                        + ((long) (data[6] & 0xff) << 8)
                        + ((long) (data[7] & 0xff) << 16)
                        + ((long) (data[8] & 0xff) << 24);
                // Success needs a nonzero returned id and an echoed id equal to registeredUserId.
                // The returned id is passed to the listener either way.
                listener.onX1000RegisterFace(faceBackUserId != 0 && faceUserId == registeredUserId, faceBackUserId);
                break;
            case 0x02:
                long fpUserId = (long) (data[1] & 0xff)
                        + ((long) (data[2] & 0xff) << 8)
                        + ((long) (data[3] & 0xff) << 16)
                        + ((long) (data[4] & 0xff) << 24);
                long fpBackUserId = (long) (data[5] & 0xff)
                        + ((long) (data[6] & 0xff) << 8)
                        + ((long) (data[7] & 0xff) << 16)
                        + ((long) (data[8] & 0xff) << 24);
                listener.onX1000RegisterFP(fpBackUserId != 0 && fpUserId == registeredUserId, fpBackUserId);
                break;
            case 0x03:
                // Add is reported true only when data[1] is exactly 1. Delete, below, is true for
                // any positive signed byte, so 0x01 to 0x7F count as true and 0x80 to 0xFF as
                // false.
                listener.onX1000AddData(data[1] == 1);
                break;
            case 0x04:
                listener.onX1000DeleteData(data[1] > 0);
                break;
            case 0x05:
                long recordIndex = (long) (data[1] & 0xff)
                        + ((long) (data[2] & 0xff) << 8)
                        + ((long) (data[3] & 0xff) << 16)
                        + ((long) (data[4] & 0xff) << 24);
                long dataLength = (long) (data[5] & 0xff)
                        + ((long) (data[6] & 0xff) << 8)
                        + ((long) (data[7] & 0xff) << 16)
                        + ((long) (data[8] & 0xff) << 24);
                // The type byte is remapped before it is reported: 0x02 becomes 4, 0x03 becomes 1,
                // and any other value passes through. For example, 0x05 stays 5. data[10] equal to
                // 0x01 gives the final boolean.
                byte dataType = data[9];
                listener.onX1000ReadRecord(
                        recordIndex,
                        dataLength,
                        dataType == 0x02 ? 4 : (dataType == 0x03 ? 1 : dataType),
                        data[10] == 0x01
                );
                break;
            case 0x06:
                // For 0x06, an expectedResponse of 5 (readFaceTemp) reports a 32-bit little-endian
                // value from data[10..13]. An expectedResponse of 6 (readFaceTempData) passes
                // data[1] and a fresh 14-byte copy of data[2..15]. With any other expectedResponse
                // the reply reaches no callback.
                if (expectedResponse == 5)
                    listener.onX1000ReadFaceTemp((long) (data[10] & 0xff)
                            + ((long) (data[11] & 0xff) << 8)
                            + ((long) (data[12] & 0xff) << 16)
                            + ((long) (data[13] & 0xff) << 24));
                else if (expectedResponse == 6) {
                    byte[] leftData = new byte[14];
                    System.arraycopy(data, 2, leftData, 0, leftData.length);
                    listener.onX1000ReadFaceTempData(data[1], leftData);
                }
                break;
            case 0x07:
                // This is the fingerprint counterpart of 0x06: 7 pairs with readFPTemp and 8 with
                // readFPTempData, using the same offsets.
                if (expectedResponse == 7) {
                    listener.onX1000ReadFPTemp((long) (data[10] & 0xff)
                            + ((long) (data[11] & 0xff) << 8)
                            + ((long) (data[12] & 0xff) << 16)
                            + ((long) (data[13] & 0xff) << 24));
                } else if (expectedResponse == 8) {
                    byte[] leftData = new byte[14];
                    System.arraycopy(data, 2, leftData, 0, leftData.length);
                    listener.onX1000ReadFPTempData(data[1], leftData);
                }
                break;
            case 0x08:
                // Write acknowledgements carry no decoded payload. expectedResponse 9 or 10 tells
                // the face header write from a data chunk, and 11 or 12 below do the same for
                // fingerprint.
                if (expectedResponse == 9) {
                    listener.onX1000WriteFaceTemp();
                } else if (expectedResponse == 10) {
                    listener.onX1000WriteFaceTempData();
                }
                break;
            case 0x09:
                if (expectedResponse == 11) {
                    listener.onX1000WriteFPTemp();
                } else if (expectedResponse == 12) {
                    listener.onX1000WriteFPTempData();
                }
                break;
            case 0x0a:
                // Reports three unsigned 32-bit little-endian values taken from data[1..4],
                // data[5..8] and data[9..12].
                listener.onX1000ReadInfo(
                        (long) (data[1] & 0xff)
                                + ((long) (data[2] & 0xff) << 8)
                                + ((long) (data[3] & 0xff) << 16)
                                + ((long) (data[4] & 0xff) << 24),
                        (long) (data[5] & 0xff)
                                + ((long) (data[6] & 0xff) << 8)
                                + ((long) (data[7] & 0xff) << 16)
                                + ((long) (data[8] & 0xff) << 24),
                        (long) (data[9] & 0xff)
                                + ((long) (data[10] & 0xff) << 8)
                                + ((long) (data[11] & 0xff) << 16)
                                + ((long) (data[12] & 0xff) << 24)
                );
                break;
            case 0x0b:
                // The clear is reported as a success only when data[1] is 0x01.
                listener.onX1000ClearData(data[1] == 0x01);
                break;
        }
    }

    /**
     * 添加用户
     *
     * @param dataId    用户id
     * @param startIdx1 数据开始字节序号 低4字节
     * @param startIdx2 数据开始字节序号 高4字节
     * @param dataLen3  数据长度
     * @return 指令
     */
    public byte[] addData(long dataId, long startIdx1, int startIdx2, int dataLen3) {
        // Sub-command 0x03 layout: dataId goes in bytes 4 to 7 and startIdx1 in bytes 8 to 11.
        // Only the low byte of startIdx2 is sent, at 12, with 13 to 15 zeroed. dataLen3 keeps only
        // its low three bytes, at 16 to 18, so 0x1000000 is sent as 0. Its reply is decoded by
        // case 0x03 whatever expectedResponse holds.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x03;
        p[4] = (byte) (dataId & 0xff);
        p[5] = (byte) ((dataId >> 8) & 0xff);
        p[6] = (byte) ((dataId >> 16) & 0xff);
        p[7] = (byte) ((dataId >> 24) & 0xff);
        p[8] = (byte) (startIdx1 & 0xff);
        p[9] = (byte) ((startIdx1 >> 8) & 0xff);
        p[10] = (byte) ((startIdx1 >> 16) & 0xff);
        p[11] = (byte) ((startIdx1 >> 24) & 0xff);
        p[12] = (byte) (startIdx2 & 0xff);
        p[13] = 0x00;
        p[14] = 0x00;
        p[15] = 0x00;
        p[16] = (byte) (dataLen3 & 0xff);
        p[17] = (byte) ((dataLen3 >> 8) & 0xff);
        p[18] = (byte) ((dataLen3 >> 16) & 0xff);
        p[19] = 0x03;
        expectedResponse = 2;
        return p;
    }

    /**
     * 清除data数据
     *
     * @param sub_cmd sub_cmd
     * @return 指令
     */
    public byte[] clearData(int sub_cmd) {
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        // Sets the inherited command field to 0x66, as registerFace and registerFP do; the other
        // builders leave that field unchanged. Only the low byte of sub_cmd is sent.
        command = 0x66;
        p[2] = 0x66;
        p[3] = 0x0b;
        p[4] = (byte) (sub_cmd & 0xff);
        p[19] = 0x03;
        expectedResponse = 14;
        return p;
    }

    /**
     * 删除指定用户
     *
     * @param dataId    用户id
     * @param startIdx2 数据结束字节序号 高1字节
     * @param length    数据长度
     * @return 指令
     */
    public byte[] deleteData(long dataId, int startIdx2, long length) {
        // Delegates with startIdx1 and sub_param both set to 0, so bytes 10 to 14 of the frame
        // stay zero.
        return deleteData(dataId, startIdx2, 0L, 0, length);
    }

    /**
     * 删除指定用户
     *
     * @param dataId    用户id
     * @param startIdx2 数据结束字节序号 高1字节
     * @param startIdx1 数据结束字节序号 低4字节
     * @param sub_param 子参数
     * @param length    数据长度
     * @return 指令
     */
    public byte[] deleteData(long dataId, int startIdx2, long startIdx1, int sub_param, long length) {
        // Sub-command 0x04 layout: dataId goes in bytes 4 to 7, the low byte of startIdx2 at 8,
        // and byte 9 is 0. startIdx1 takes bytes 10 to 13 and the low byte of sub_param takes 14.
        // length keeps only its low three bytes, at 16 to 18.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x04;
        p[4] = (byte) (dataId & 0xff);
        p[5] = (byte) ((dataId >> 8) & 0xff);
        p[6] = (byte) ((dataId >> 16) & 0xff);
        p[7] = (byte) ((dataId >> 24) & 0xff);
        p[8] = (byte) (startIdx2 & 0xff);
        p[9] = 0x00;
        p[10] = (byte) (startIdx1 & 0xff);
        p[11] = (byte) ((startIdx1 >> 8) & 0xff);
        p[12] = (byte) ((startIdx1 >> 16) & 0xff);
        p[13] = (byte) ((startIdx1 >> 24) & 0xff);
        p[14] = (byte) (sub_param & 0xff);
        p[15] = 0x00;
        p[16] = (byte) (length & 0xff);
        p[17] = (byte) ((length >> 8) & 0xff);
        p[18] = (byte) ((length >> 16) & 0xff);
        p[19] = 0x03;
        expectedResponse = 3;
        return p;
    }

    /**
     * 读取指纹模板
     *
     * @param startIdx2 数据开始字节序号 低4字节
     * @param index     数据索引
     * @return 指令
     */
    public byte[] readFPTemp(long startIdx2, long index) {
        // Shares sub-command 0x07 with readFPTempData but fixes byte 4 at 0 where that method
        // sends startIdx2_low. expectedResponse 7 is what makes dispatchResponse report the reply
        // through onX1000ReadFPTemp.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x07;
        p[4] = 0x00;
        p[5] = (byte) (startIdx2 & 0xff);
        p[6] = (byte) ((startIdx2 >> 8) & 0xff);
        p[7] = (byte) ((startIdx2 >> 16) & 0xff);
        p[8] = (byte) ((startIdx2 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        expectedResponse = 7;
        p[19] = 0x03;
        return p;
    }

    /**
     * 发送指纹模板数据
     */
    public byte[] writeFPTempData(int startIdx1, byte[] data) {
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x09;
        p[4] = (byte) (startIdx1 & 0xff);
        // Copies at most 14 bytes into indices 5 to 18. A longer array sends only its first 14
        // bytes, and a shorter one leaves the remaining bytes as newFilledPacket filled them. Only
        // the low byte of startIdx1 goes in byte 4.
        System.arraycopy(data, 0, p, 5, Math.min(14, data.length));
        expectedResponse = 12;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取指纹模板数据
     */
    public byte[] readFPTempData(long startIdx1, long index, int startIdx2_low) {
        // Has the same layout as readFPTemp, except that byte 4 takes the low byte of
        // startIdx2_low. Setting expectedResponse to 8 routes the reply to onX1000ReadFPTempData.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x07;
        p[4] = (byte) (startIdx2_low & 0xff);
        p[5] = (byte) (startIdx1 & 0xff);
        p[6] = (byte) ((startIdx1 >> 8) & 0xff);
        p[7] = (byte) ((startIdx1 >> 16) & 0xff);
        p[8] = (byte) ((startIdx1 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        expectedResponse = 8;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取人脸模板
     */
    public byte[] readFaceTemp(long dataIdx1, long index) {
        // The face counterpart of readFPTemp, using sub-command 0x06. Byte 4 is 0, and
        // expectedResponse 5 selects onX1000ReadFaceTemp.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x06;
        p[4] = 0x00;
        p[5] = (byte) (dataIdx1 & 0xff);
        p[6] = (byte) ((dataIdx1 >> 8) & 0xff);
        p[7] = (byte) ((dataIdx1 >> 16) & 0xff);
        p[8] = (byte) ((dataIdx1 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        expectedResponse = 5;
        p[19] = 0x03;
        return p;
    }

    /**
     * 发送人脸模板数据
     */
    public byte[] writeFaceTempData(int startIdx1, byte[] data) {
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x08;
        p[4] = (byte) (startIdx1 & 0xff);
        // Uses the same 14-byte truncation as writeFPTempData. expectedResponse 10 selects
        // onX1000WriteFaceTempData when the 0x08 reply arrives.
        System.arraycopy(data, 0, p, 5, Math.min(14, data.length));
        expectedResponse = 10;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取人脸模板数据
     */
    public byte[] readFaceTempData(long startIdx1, long index, int startIdx2_low) {
        // Face counterpart of readFPTempData, using sub-command 0x06. expectedResponse 6 routes
        // the reply to onX1000ReadFaceTempData.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x06;
        p[4] = (byte) (startIdx2_low & 0xff);
        p[5] = (byte) (startIdx1 & 0xff);
        p[6] = (byte) ((startIdx1 >> 8) & 0xff);
        p[7] = (byte) ((startIdx1 >> 16) & 0xff);
        p[8] = (byte) ((startIdx1 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        expectedResponse = 6;
        p[19] = 0x03;
        return p;
    }

    /**
     * 发送人脸模板
     *
     * @param startIdx1 数据开始字节序号 低4字节
     * @param index     数据索引
     * @return 指令
     */
    public byte[] writeFaceTemp(long startIdx1, long index, long startIdx2_low) {
        // Shares sub-command 0x08 with writeFaceTempData and keeps byte 4 at 0. It packs startIdx1
        // into bytes 5 to 8, index into 9 to 12 and startIdx2_low into 13 to 16, all
        // little-endian.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x08;
        p[4] = 0x00;
        p[5] = (byte) (startIdx1 & 0xff);
        p[6] = (byte) ((startIdx1 >> 8) & 0xff);
        p[7] = (byte) ((startIdx1 >> 16) & 0xff);
        p[8] = (byte) ((startIdx1 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        p[13] = (byte) (startIdx2_low & 0xff);
        p[14] = (byte) ((startIdx2_low >> 8) & 0xff);
        p[15] = (byte) ((startIdx2_low >> 16) & 0xff);
        p[16] = (byte) ((startIdx2_low >> 24) & 0xff);
        expectedResponse = 9;
        p[19] = 0x03;
        return p;
    }

    /**
     * 发送指纹模板
     *
     * @param startIdx1 数据开始字节序号 低4字节
     * @param index     数据索引
     * @return 指令
     */
    public byte[] writeFPTemp(long startIdx1, long index, long startIdx2_low) {
        // Fingerprint counterpart of writeFaceTemp, using sub-command 0x09. expectedResponse 11
        // selects onX1000WriteFPTemp.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x09;
        p[4] = 0x00;
        p[5] = (byte) (startIdx1 & 0xff);
        p[6] = (byte) ((startIdx1 >> 8) & 0xff);
        p[7] = (byte) ((startIdx1 >> 16) & 0xff);
        p[8] = (byte) ((startIdx1 >> 24) & 0xff);
        p[9] = (byte) (index & 0xff);
        p[10] = (byte) ((index >> 8) & 0xff);
        p[11] = (byte) ((index >> 16) & 0xff);
        p[12] = (byte) ((index >> 24) & 0xff);
        p[13] = (byte) (startIdx2_low & 0xff);
        p[14] = (byte) ((startIdx2_low >> 8) & 0xff);
        p[15] = (byte) ((startIdx2_low >> 16) & 0xff);
        p[16] = (byte) ((startIdx2_low >> 24) & 0xff);
        expectedResponse = 11;
        p[19] = 0x03;
        return p;
    }

    /**
     * 注册人脸
     *
     * @param userId 用户id
     * @return 指令
     */
    public byte[] registerFace(long userId) {
        // Sends only the low 32 bits of userId but stores the full long for the echo check. An id
        // above 0xFFFFFFFF can therefore never match the 32-bit value decoded from the reply.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        command = 0x66;
        p[2] = 0x66;
        p[3] = 0x01;
        p[4] = (byte) (userId & 0xff);
        p[5] = (byte) ((userId >> 8) & 0xff);
        p[6] = (byte) ((userId >> 16) & 0xff);
        p[7] = (byte) ((userId >> 24) & 0xff);
        expectedResponse = 1;
        registeredUserId = userId;
        p[19] = 0x03;
        return p;
    }

    /**
     * 注册指纹
     *
     * @param userId 用户id
     * @return 指令
     */
    public byte[] registerFP(long userId) {
        // Fingerprint counterpart of registerFace, using sub-command 0x02. It has the same 32-bit
        // id packing and echo check.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        command = 0x66;
        p[2] = 0x66;
        p[3] = 0x02;
        p[4] = (byte) (userId & 0xff);
        p[5] = (byte) ((userId >> 8) & 0xff);
        p[6] = (byte) ((userId >> 16) & 0xff);
        p[7] = (byte) ((userId >> 24) & 0xff);
        expectedResponse = 2;
        registeredUserId = userId;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取事件
     *
     * @return 指令
     */
    public byte[] readRecord() {
        // Carries no parameters. The reply is decoded by case 0x05.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x05;
        expectedResponse = 4;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取设备信息
     *
     * @return 指令
     */
    public byte[] readInfo() {
        // Carries no parameters. The reply is decoded by case 0x0a into three 32-bit values.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x0a;
        expectedResponse = 13;
        p[19] = 0x03;
        return p;
    }

    /**
     * 设置读取用户模板
     */
    public byte[] writeReadTempState(int state) {
        // Only the low byte of state is sent, at index 4. dispatchResponse has no case for
        // sub-command 0x0c.
        byte[] p = newFilledPacket(0x14, 0);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x66;
        p[3] = 0x0c;
        p[4] = (byte) state;
        expectedResponse = 15;
        p[19] = 0x03;
        return p;
    }
}
