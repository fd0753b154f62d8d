/*
 * Holds the shared byte constants of the protocol: the frame's start byte, fixed header offsets,
 * command codes paired with their response codes, and sub-operation codes. ProtocolAPI imports all
 * of them statically to build payloads and to read received headers. For most pairs the response
 * code is the request code with bit 7 cleared, such as 0x90 to 0x10. The heartbeat is the reverse:
 * 0x20 is answered with 0xA0.
 */
package com.belrotia.protocol;

public class ProtocolCommand {
    public static final byte STX = (byte) 0xA8;
    /**
     * getSequence reads this slot, so in practice it carries the sequence byte.
     */
    public static final byte OFFSET_RANDOM = 1;
    public static final byte OFFSET_DATA_CMD = 2;
    /**
     * Offsets 3 to 6 hold the 4-byte device ID, which matches the length setDeviceID enforces.
     */
    public static final byte OFFSET_DATA_DEVICE_ID_BEGIN = 3;
    /**
     * Data starting at 9 leaves offsets 7 and 8 for a two-byte length field.
     */
    public static final byte OFFSET_DATA_LENGTH = 7;
    public static final byte OFFSET_DATA_BEGIN = 9;

    //Ble
    public static final byte BLE_CMD_AUTH = (byte) 0x80;
    public static final byte BLE_CMD_AUTH_RESPONSE = 0X00;
    /**
     * No response constant is paired with this code; ProtocolAPI uses it for its
     * bleConnectResponse packets.
     */
    public static final byte BLE_CMD_AUTH_FEEDBACK = (byte) 0X81;

    public static final byte BLE_CMD_UPLOAD = (byte) 0xC2;
    public static final byte BLE_CMD_UPLOAD_RESPONSE = 0X42;
    public static final byte BLE_CMD_CHECK_UPLOAD_RESULT = (byte) 0xC3;
    public static final byte BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE = 0X43;

    public static final byte BLE_CMD_SYNC_TIME = (byte) 0X90;        //蓝牙同步时间
    public static final byte BLE_CMD_SYNC_TIME_RESPONSE = 0X10;

    public static final byte BLE_CMD_SET_DEVICE_ID = (byte) 0X91;  //修改蓝牙标识号
    public static final byte BLE_CMD_SET_DEVICE_ID_RESPONSE = 0X11;

    public static final byte BLE_CMD_SET_OPEN_TIME = (byte) 0X92;  //设置开门时长
    public static final byte BLE_CMD_SET_OPEN_TIME_RESPONSE = 0X12;

    public static final byte BLE_CMD_WHILE_LIST_CONFIG = (byte) 0X93;  //白名单配置(添加删除)
    public static final byte BLE_CMD_WHILE_LIST_CONFIG_RESPONSE = 0X13;

    public static final byte BLE_CMD_HEADERBEAT = (byte) 0X20;
    public static final byte BLE_CMD_HEADERBEAT_RESPONSE = (byte) 0XA0;

    public static final byte BLE_CMD_OPEN_DOOR = (byte) 0xB0;
    public static final byte BLE_CMD_OPEN_DOOR_RESPONSE = 0X30;
    public static final byte BLE_CMD_REBOOT = (byte) 0xB1;
    public static final byte BLE_CMD_REBOOT_RESPONSE = 0X31;

    public static final byte BLE_CMD_SET_WORK_PARAMETERS = (byte) 0X97;
    public static final byte BLE_CMD_SET_WORK_PARAMETERS_RESPONSE = 0X17;
    public static final byte BLE_CMD_GET_WORK_PARAMETERS = (byte) 0X98;
    public static final byte BLE_CMD_GET_WORK_PARAMETERS_RESPONSE = 0X18;

    public static final byte BLE_CMD_CHECK_FLASH = (byte) 0xC0;
    public static final byte BLE_CMD_CHECK_FLASH_RESPONSE = 0X40;
    public static final byte BLE_CMD_CLEAR_FLASH = (byte) 0xC1;
    public static final byte BLE_CMD_CLEAR_FLASH_RESPONSE = 0X41;

    /**
     * This uses the same value as BLE_CMD_APPLY_KEY, and the back code equals its response code,
     * so a received 0x1A cannot be told apart by the command byte alone.
     */
    public static final byte BLE_CMD_GET_AUTH_SECRET_KEY = (byte) 0X9A;
    public static final byte BLE_CMD_GET_AUTH_SECRET_KEY_BACK = 0X1A;
    public static final byte BLE_CMD_GET_AUTH_TIME_WINDOW = (byte) 0x9B;
    public static final byte BLE_CMD_GET_AUTH_TIME_WINDOW_BACK = 0X1B;

    public static final byte BLE_CMD_APPLY_KEY = (byte) 0X9A;
    public static final byte BLE_CMD_APPLY_KEY_RESPONSE = 0X1A;

    public static final byte BLE_CMD_GET_WHITE_LIST = (byte) 0xA1;
    public static final byte BLE_CMD_GET_WHITE_LIST_RESPONSE = 0X21;
    public static final byte BLE_CMD_GET_OPEN_DOOR_RECORD = (byte) 0xA2;
    public static final byte BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE = 0X22;

    public static final byte BLE_CMD_SET_AUTH_MODE = (byte) 0X95;
    public static final byte BLE_CMD_SET_AUTH_MODE_RESPONSE = (byte) 0X15;
    public static final byte BLE_CMD_GET_AUTH_MODE = (byte) 0X99;
    public static final byte BLE_CMD_GET_AUTH_MODE_RESPONSE = 0X19;

    public static final byte BLE_CMD_GET_FIRMWARE_VERSION = (byte) 0x96;
    public static final byte BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE = 0X16;

    public static final byte BLE_CMD_UPGRADE_LOAD_APP = (byte) 0X94;
    public static final byte BLE_CMD_UPGRADE_LOAD_APP_RESPONSE = 0X14;
    public static final byte BLE_CMD_UPGRADE_EARSE_APP = (byte) 0Xb2;
    public static final byte BLE_CMD_UPGRADE_EARSE_APP_RESPONSE = 0X32;
    public static final byte BLE_CMD_UPGRADE_CHECK = (byte) 0xb3;
    public static final byte BLE_CMD_UPGRADE_CHECK_RESPONSE = 0X33;

    //白名单操作
    public static final byte WHITE_LIST_OPERATE_CODE_UPDATE = (byte) 0x00;
    /**
     * Sent as the first payload byte of BLE_CMD_WHILE_LIST_CONFIG to choose the operation.
     */
    public static final byte WHITE_LIST_OPERATE_CODE_ADD = (byte) 0x01;
    public static final byte WHITE_LIST_OPERATE_CODE_DELETE = (byte) 0x02;
    public static final byte WHITE_LIST_OPERATE_CODE_DEL_ALL = (byte) 0x03;
    public static final byte WHITE_LIST_OPERATE_CODE_NUM = (byte) 0x04;

    //日志操作
    public static final byte LOGCAT_OPERATE_CODE_GET_NUM = (byte) 0x00;//获取蓝牙日志个数
    /**
     * Sent as the first byte of the 5-byte payload of BLE_CMD_GET_OPEN_DOOR_RECORD.
     */
    public static final byte LOGCAT_OPERATE_CODE_DELETE_ALL = (byte) 0x01;//清除蓝牙所有日志
    public static final byte LOGCAT_OPERATE_CODE_GET = (byte) 0x02;//获取蓝牙日志信息

}
