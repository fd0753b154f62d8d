/*
 * Defines the action strings for link state, log display and per-command device responses, and
 * maps a received command code to its response action. The switch in commandToAciton uses command
 * constants statically imported from ProtocolCommand, so a new response needs both a string here
 * and a matching case there.
 */
package com.belrotia.action;

import static com.belrotia.protocol.ProtocolCommand.*;

/**
 * Only static members. Listeners compare the string values, not the field names, and for many
 * constants below the two differ.
 */
public class Action {
    /**
     * These actions describe the connection or the on-screen log rather than a reply to a
     * particular command.
     */
    public static final String ACTION_BLE_CONNECTED = "ACTION_BLE_CONNECTED";//蓝牙成功
    public static final String ACTION_BLE_DIS_CONNECTED = "ACTION_BLE_DIS_CONNECTED";//蓝牙断开
    public static final String ACTION_BLE_OpenSuccess = "ACTION_BLE_OpenSuccess";//蓝牙发送成功
    public static final String ACTION_SHOW_LOGCAT = "ACTION_SHOW_LOGCAT";//显示文本
    public static final String ACTION_CLEAR_LOGCAT = "ACTION_CLEAR_LOGCAT";//清屏
    public static final String ACTION_BLE_SEND_COMMEND = "ACTION_BLE_SEND_COMMEND";//发送指令

    public static final String ACTION_PARAMSTERS_RESULT = "ACTION_PARAMSTERS_RESULT";//参数配置成功
    public static final String ACTION_PARAMSTERS_DEVICE_ID = "ACTION_PARAMSTERS_DEVICE_ID";//参数配置成功

    public static final String ACTION_BLE_RECEIVE_TIMEOUT = "ACTION_BLE_RECEIVE_TIMEOUT";//蓝牙发送成功后，接收消息超时

    /**
     * The value drops the ACTION_ prefix that the field name carries, as do most of the responses
     * commandToAciton returns (all but the two work-parameter ones), so code matching raw strings
     * must use the value as written.
     */
    public static final String ACTION_BLE_CMD_AUTH_RESPONSE = "BLE_CMD_AUTH_RESPONSE";//认证指令的蓝牙回应
    /**
     * No case in commandToAciton maps to this status action, so that method never returns it.
     */
    public static final String ACTION_BLE_CMD_STATUS = "ACTION_BLE_CMD_STATUS";//蓝牙连接状态
    public static final String ACTION_BLE_CMD_SYNC_TIME_RESPONSE = "BLE_CMD_SYNC_TIME_RESPONSE";//时间同步指令的蓝牙回应
    public static final String ACTION_BLE_CMD_SET_DEVICE_ID_RESPONSE = "BLE_CMD_SET_DEVICE_ID_RESPONSE";//设置设备ID/设备密钥的蓝牙回应
    public static final String ACTION_BLE_CMD_SET_AUTH_MODE_RESPONSE = "BLE_CMD_SET_AUTH_MODE_RESPONSE";//配置认证模式指令的蓝牙回应
    public static final String ACTION_BLE_CMD_OPEN_DOOR_RESPONSE = "BLE_CMD_OPEN_DOOR_RESPONSE";//开门指令的蓝牙回应
    public static final String ACTION_BLE_CMD_REBOOT_RESPONSE = "BLE_CMD_REBOOT_RESPONSE";//重启指令的蓝牙回应
    public static final String ACTION_BLE_CMD_HEADERBEAT_RESPONSE = "BLE_CMD_HEADERBEAT_RESPONSE";//心跳指令的蓝牙回应
    public static final String ACTION_BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE = "BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE";//获取开门记录指令的蓝牙回应
    /**
     * commandToAciton never returns this one; of this group, only the two work-parameter actions
     * that follow have cases there.
     */
    public static final String ACTION_BLE_CMD_APPLY_KEY_RESPONSE = "ACTION_BLE_CMD_APPLY_KEY_RESPONSE";//申请密钥的指令回应
    public static final String ACTION_BLE_CMD_SET_WORK_PARAMETERS_RESPONSE = "ACTION_BLE_CMD_SET_WORK_PARAMETERS_RESPONSE";//设置工作参数的返回指令
    public static final String ACTION_BLE_CMD_GET_WORK_PARAMETERS_RESPONSE = "ACTION_BLE_CMD_GET_WORK_PARAMETERS_RESPONSE";//获取工作参数的返回指令
    /**
     * From the upgrade check down through get-auth-mode, none of these actions has a case in
     * commandToAciton, so that method never produces them.
     */
    public static final String ACTION_BLE_CMD_UPGRADE_CHECK_RESPONSE = "ACTION_BLE_CMD_UPGRADE_CHECK_RESPONSE";//升级前检查环境信息的返回指令
    public static final String ACTION_BLE_CMD_UPGRADE_EARSE_APP_RESPONSE = "ACTION_BLE_CMD_UPGRADE_EARSE_APP_RESPONSE";//擦除旧固件指令的返回
    public static final String ACTION_BLE_CMD_UPGRADE_LOAD_APP_RESPONSE = "ACTION_BLE_CMD_UPGRADE_LOAD_APP_RESPONSE";//下载固件的返回指令
    public static final String ACTION_BLE_CMD_UPLOAD_RESPONSE = "ACTION_BLE_CMD_UPLOAD_RESPONSE";//接收APP回发升级包的返回指令
    public static final String ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE = "ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE";//查询上传固件包是否完整的返回指令
    public static final String ACTION_BLE_CMD_CHECK_FLASH_RESPONSE = "ACTION_BLE_CMD_CHECK_FLASH_RESPONSE";//查询外挂Flash是否存在的返回指令
    public static final String ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE = "ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE";//清除外挂Flash的指令返回
    public static final String ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE = "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE";//获取固件版本的返回指令
    public static final String ACTION_BLE_CMD_GET_AUTH_MODE_RESPONSE = "ACTION_BLE_CMD_GET_AUTH_MODE_RESPONSE";//获取认证模式的返回指令
    public static final String ACTION_BLE_CMD_GET_WHITE_LIST_RESPONSE = "BLE_CMD_GET_WHITE_LIST_RESPONSE";//获取白名单的回应
    public static final String ACTION_BLE_CMD_SET_OPEN_TIME_RESPONSE = "BLE_CMD_SET_OPEN_TIME_RESPONSE";//设置内部开关门延时时间
    /**
     * This one is also absent from the switch in commandToAciton.
     */
    public static final String ACTION_BLE_CMD_AUTH_FEEDBACK = "BLE_CMD_AUTH_FEEDBACK";//电子钥匙授权反馈包
    public static final String FINISH_ACTIVITY = "FINISH_ACTIVITY";
    public static final String ACTION_BLE_CMD_WHILE_LIST_CONFIG_RESPONSE = "BLE_CMD_WHILE_LIST_CONFIG_RESPONSE";//设置/更新/删除/清空 白名单的蓝牙回应

    /**
     * 指令转换action，未知指令返回null
     */
    public static String commandToAciton(int command) {
        // Thirteen command codes have cases below. Each sets exactly one response action and
        // breaks, so a matched code yields one action and any other code leaves action at this
        // starting null.
        String action = null;
        // Only the low eight bits of command count: 0x1A5 & 0xff is 0xA5, which as a byte is -91,
        // so it hits the same case as 0xA5. Because the switch is on a byte, every case label must
        // be a compile-time constant that fits in a byte.
        switch ((byte) (command & 0xff)) {
            case BLE_CMD_SYNC_TIME://时间同步指令
                action = Action.ACTION_BLE_CMD_SYNC_TIME_RESPONSE;
                break;
            case BLE_CMD_AUTH://认证指令
                action = Action.ACTION_BLE_CMD_AUTH_RESPONSE;
                break;
            case BLE_CMD_SET_AUTH_MODE://配置认证模式指令
                action = Action.ACTION_BLE_CMD_SET_AUTH_MODE_RESPONSE;
                break;
            case BLE_CMD_SET_DEVICE_ID://设置设备ID指令
                action = Action.ACTION_BLE_CMD_SET_DEVICE_ID_RESPONSE;
                break;
            case BLE_CMD_OPEN_DOOR://开门指令
                action = Action.ACTION_BLE_CMD_OPEN_DOOR_RESPONSE;
                break;
            case BLE_CMD_REBOOT://重启指令
                action = Action.ACTION_BLE_CMD_REBOOT_RESPONSE;
                break;
            case BLE_CMD_HEADERBEAT://心跳指令
                action = Action.ACTION_BLE_CMD_HEADERBEAT_RESPONSE;
                break;
            case BLE_CMD_WHILE_LIST_CONFIG://设置/更新/删除/清空 白名单的蓝牙回应
                action = Action.ACTION_BLE_CMD_WHILE_LIST_CONFIG_RESPONSE;
                break;
            case BLE_CMD_GET_WHITE_LIST://获取白名单的蓝牙回应
                action = Action.ACTION_BLE_CMD_GET_WHITE_LIST_RESPONSE;
                break;
            case BLE_CMD_GET_OPEN_DOOR_RECORD://获取开门记录指令的蓝牙回应
                action = Action.ACTION_BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE;
                break;
            case BLE_CMD_SET_WORK_PARAMETERS://设置工作参数
                action = Action.ACTION_BLE_CMD_SET_WORK_PARAMETERS_RESPONSE;
                break;
            case BLE_CMD_GET_WORK_PARAMETERS://获取工作参数
                action = Action.ACTION_BLE_CMD_GET_WORK_PARAMETERS_RESPONSE;
                break;
            case BLE_CMD_SET_OPEN_TIME://设置开门时间
                action = Action.ACTION_BLE_CMD_SET_OPEN_TIME_RESPONSE;
                break;
        }
        return action;
    }
}
