/*
 * Builds fixed 20-byte command frames for a fingerprint module and routes the module's replies to
 * a BluetoothListener. Each builder method takes a packet from newPacket(0x14) and writes 0x02 at
 * index 0, 0x14 at index 1, an opcode at index 2, any parameters from index 3, and 0x03 at index
 * 19, then returns the frame without sending it. dispatchResponse maps a reply opcode back to its
 * listener callback, and most callbacks get only the first data byte. The private constructor
 * means callers share the one instance from getInstance.
 */
package com.pelmefen.sdk.bluetooth;

/**
 * 指纹锁指令
 */
public class FingerprintCommand extends CommandBase {
    private static FingerprintCommand instance = new FingerprintCommand();

    private FingerprintCommand() {
    }

    public static FingerprintCommand getInstance() {
        return instance;
    }

    private int state = 0;

    @Override
    protected void dispatchResponse(byte cmd, byte[] data, BluetoothListener listener) {
        // The case labels are the same opcodes the builders write at index 2. Labels at 0x80 and
        // above need the (byte) cast because Java bytes are signed, so 0x90 arrives as -112. An
        // opcode with no case reaches no callback. Most branches read data[0], so a reply needs at
        // least one data byte.
        switch (cmd) {
            // 读取指定编号的特征码对应的模板
            case (byte) 0x90:
                listener.onFPReadTempResponse(data, false);
                break;
            case (byte) 0x91:
                listener.onFPReadTempResponse(data, true);
                break;
            // 设置指纹模块工作模式
            case 0x54:
                listener.onFPSetModeResponse(data[0]);
                break;
            // 删除全部模板
            case 0x6f:
                listener.onFPDelAllTempResponse(data[0]);
                break;
            // 注册指纹模板
            case 0x78:
                listener.onFPRegisterResponse(data[0]);
                break;
            // 读取指定编号的指纹模板
            case 0x59:
                listener.onFPReadTempResponse(data[0]);
                break;
            // 开始写入指定编号的指纹模板
            case 0x5a:
                listener.onFPWriteTempResponse(data[0]);
                break;
            // 删除指定编号的指纹模板
            case 0x75:
                listener.onFPDeleteTempResponse(data[0]);
                break;
            // 获取系统中共有多少个模板数量
            case 0x76:
                // The count is big-endian across two bytes. For example, data[0]=0x01 and
                // data[1]=0x2C give 256+44=300. Masking with 0xff stops sign extension; without it
                // a byte 0xC8 would count as -56.
                listener.onFPReadTempCountResponse(((data[0] & 0xff) << 8) + (data[1] & 0xff));
                break;
            // 获取模块状态
            case (byte) 0x80:
                listener.onFPReadIndexResponse(data[0]);
                break;
            // 读取系统中未被注册的模板编号
            case (byte) 0x81:
                // data[0] goes to the listener as-is, and data[1..2] form a big-endian index, so
                // this reply needs three bytes. For example, 0x00,0x00,0x05 gives index 5.
                int index = (((data[1] & 0xff) << 8) + (data[2] & 0xff));
                listener.onFPFindResponse(data[0], index);
                break;
            // 打开指纹模块LED灯
            case (byte) 0x82:
                listener.onFPOpenLEDResponse(data[0]);
                break;
            // 关闭指纹模块LED灯
            case (byte) 0x83:
                listener.onFPCloseLEDResponse(data[0]);
                break;
            // 模块复位
            case (byte) 0x84:
                listener.onFPResetResponse(data[0]);
                break;
        }
    }

    /**
     * 发送指纹模板数据
     *
     * @param featureData 指纹模板数据
     * @return 指令
     */
    public byte[] writeTemp(byte[] featureData) {
        // The chunk must be exactly 16 bytes because it fills indices 3 to 18, right up to the
        // 0x03 end byte at 19. Any other length throws before a frame is built.
        if (featureData.length != 16) {
            throw new IllegalArgumentException("指纹数据内容不正确");
        }
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x90;
        System.arraycopy(featureData, 0, p, 3, featureData.length);
        p[19] = 0x03;
        return p;
    }

    /**
     * 注册指纹模板
     *
     * @param tempID 模板编号
     * @return 指令
     */
    public byte[] register(int tempID) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x78;
        // The ID is sent big-endian in bytes 3 and 4, and only its low 16 bits survive. For
        // example, tempID 300 becomes 0x01,0x2C, and 0x10005 is sent as 5.
        p[3] = (byte) ((tempID >> 8) & 0xff);
        p[4] = (byte) ((tempID) & 0xff);
        p[7] = 0x00;
        p[8] = 0x00;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取指定编号的指纹模板
     *
     * @param featureID 模板编号
     * @return 指令
     */
    public byte[] readTemp(int featureID) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x59;
        p[3] = (byte) ((featureID >> 8) & 0xff);
        p[4] = (byte) ((featureID) & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 开始写入指定编号的指纹模板
     *
     * @param featureID 模板编号
     * @return 指令
     */
    public byte[] writeTempStart(int featureID) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x5a;
        p[3] = (byte) ((featureID >> 8) & 0xff);
        p[4] = (byte) ((featureID) & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 写入指纹模板最后一包数据
     *
     * @param featureData 指纹模板数据
     * @return 指令
     */
    public byte[] writeTempEnd(byte[] featureData) {
        // Uses the same 16-byte rule as writeTemp. Its opcode 0x91 makes dispatchResponse report
        // the reply with the boolean set to true.
        if (featureData.length != 16) {
            throw new IllegalArgumentException("指纹数据内容不正确");
        }
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x91;
        System.arraycopy(featureData, 0, p, 3, featureData.length);
        p[19] = 0x03;
        return p;
    }

    /**
     * 删除指定编号的指纹模板
     *
     * @param tempID 模板编号
     * @return 指令
     */
    public byte[] deleteTemp(int tempID) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x75;
        p[3] = (byte) ((tempID >> 8) & 0xff);
        p[4] = (byte) ((tempID) & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 设置指纹模块的工作模式
     *
     * @param mode 模式
     * @return 指令
     */
    public byte[] setMode(int mode) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x54;
        // The mode is packed like a template ID, as two big-endian bytes at 3 and 4.
        p[3] = (byte) ((mode >> 8) & 0xff);
        p[4] = (byte) ((mode) & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取系统中未被注册使用的模板编号
     *
     * @return 指令
     */
    public byte[] find(int start,int end) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x81;
        // start goes in bytes 3 and 4, and end in bytes 5 and 6, both big-endian. The reply, case
        // 0x81, carries the index the module found.
        p[3] = (byte) ((start >> 8) & 0xff);
        p[4] = (byte) ((start) & 0xff);
        p[5] = (byte) ((end >> 8) & 0xff);
        p[6] = (byte) ((end) & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 验证指定编号的指纹模板
     *
     * @param featureID 特征码ID
     * @return 指令
     */
    public byte[] verifyTemp(int featureID, int unlockType) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x57;
        // featureID goes in bytes 3 and 4, and unlockType in bytes 5 and 6, both big-endian.
        // dispatchResponse has no case for opcode 0x57.
        p[3] = (byte) ((featureID >> 8) & 0xff);
        p[4] = (byte) ((featureID) & 0xff);
        p[5] = (byte) ((unlockType >> 8) & 0xff);
        p[6] = (byte) ((unlockType) & 0xff);
        p[7] = 0x00;
        p[8] = 0x00;
        p[19] = 0x03;
        return p;
    }

    /**
     * 读取系统中共有多少个模板数
     *
     * @return 指令
     */
    public byte[] readTempCount() {
        // Carries no parameters. Case 0x76 decodes the count the module returns.
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x76;
        p[19] = 0x03;
        return p;
    }

    /**
     * 删除全部指纹模板
     *
     * @return 指令
     */
    public byte[] deleteAllTemp() {
        // Carries no parameters. The reply's first data byte goes to onFPDelAllTempResponse.
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = 0x6f;
        p[19] = 0x03;
        return p;
    }

    /**
     * 获取指纹模块状态
     *
     * @return 指令
     */
    public byte[] readIndex(int fp_data) {
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x80;
        // Only the low byte of fp_data is sent, at index 3. For example, 0x1FF is sent as 0xFF.
        p[3] = (byte) (fp_data & 0xff);
        p[19] = 0x03;
        return p;
    }

    /**
     * 指纹模块复位
     *
     * @return 指令
     */
    public byte[] reset() {
        // Carries no parameters. Case 0x84 handles the reply.
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x84;
        p[19] = 0x03;
        return p;
    }

    /**
     * 打开指纹模块LED灯
     *
     * @return 指令
     */
    public byte[] openLED() {
        // Carries no parameters. Case 0x82 handles the reply.
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x82;
        p[19] = 0x03;
        return p;
    }

    /**
     * 关闭指纹模块LED灯
     *
     * @return 指令
     */
    public byte[] closeLED() {
        // Carries no parameters. Case 0x83 handles the reply.
        byte[] p = newPacket(0x14);
        p[0] = 0x02;
        p[1] = 0x14;
        p[2] = (byte) 0x83;
        p[19] = 0x03;
        return p;
    }
}
