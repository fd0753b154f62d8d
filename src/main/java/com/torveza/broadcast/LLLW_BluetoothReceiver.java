/*
 * Turns BLE command-response broadcasts into app state and toasts; the intent action picks one
 * branch. The authentication reply fills the static fields of GlobalValue (device ID, random byte,
 * four time bytes) and sets the connected flag, while every other reply only shows a toast on the
 * activity passed to the constructor. If the authentication payload cannot be copied, the receiver
 * closes the link through BleController and broadcasts a disconnect action.
 */
package com.torveza.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torveza.base.BaseActivity;
import com.torveza.utils.Utils;
import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.main.BleController;
import com.ysxsoft.lock2.R;

public class LLLW_BluetoothReceiver extends BroadcastReceiver {

    private BaseActivity mContext;

    public LLLW_BluetoothReceiver(BaseActivity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent must carry an action, since a switch on a null string throws
        // NullPointerException; actions with no case have no effect.
        switch (action) {
            case "BLE_CMD_AUTH_RESPONSE":
                byte[] globalDeviceID = intent.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID");
                // The global ID now refers to the received array even if the length check below
                // rejects it.
                GlobalValue.globalDeviceID = globalDeviceID;
                byte[] globalDeviceTime = intent.getByteArrayExtra(action);
                byte globalRandom = intent.getByteExtra("ACTION_BLE_CMD_STATUS", (byte) -1);
                try {
                    GlobalValue.globalRandom = globalRandom;
                    // Bytes 1 to 4 of the payload become the four global time bytes and byte 0 is
                    // skipped; a null payload or one shorter than five bytes throws here.
                    GlobalValue.globalDeviceTime[0] = globalDeviceTime[1];
                    GlobalValue.globalDeviceTime[1] = globalDeviceTime[2];
                    GlobalValue.globalDeviceTime[2] = globalDeviceTime[3];
                    GlobalValue.globalDeviceTime[3] = globalDeviceTime[4];
                } catch (Exception e) {
                    // Leaving by break skips the ID check, so the connected flag is left as it
                    // was.
                    onDisConnectBle();
                    break;
                }
                // The ID must be exactly four bytes; otherwise an error toast is shown and the
                // device is not marked connected.
                if (globalDeviceID == null || globalDeviceID.length != 4) {
                    Utils.showToast(mContext, com.hansion.h_ble.R.string.msg_device_id_error);
                    break;
                }
                System.arraycopy(globalDeviceID, 0, GlobalValue.globalDeviceID, 0, globalDeviceID.length);

                // Reached only after the time bytes and the ID both pass, the one place this
                // receiver marks the device connected.
                GlobalValue.globalIsConnectDevice = true;

                break;

            case "BLE_CMD_OPEN_DOOR_RESPONSE":
                byte[] openDoor = intent.getByteArrayExtra(action);
                // Any non-null payload counts as success; its contents are not inspected.
                if (null == openDoor) {
                    Utils.showToast(mContext, R.string.msg_oper_failed);
                } else {
                    Utils.showToast(mContext, R.string.msg_open_door_success);
                }
                break;

            case "BLE_CMD_WHILE_LIST_CONFIG_RESPONSE":
                byte[] whiteListData = intent.getExtras().getByteArray(action);
                if (whiteListData == null || whiteListData.length == 0) {
                    Utils.showToast(mContext, R.string.msg_oper_failed);
                    return;
                }

                try {
                    // type 4: whitelist count reply
                    if (whiteListData[0] == 4) {
                        // The count comes from Utils.byte2ToInt over the sub-array taken from
                        // index 1; a payload too short for that throws into the failure toast, and
                        // other reply types show nothing.
                        int count = Utils.byte2ToInt(Utils.getSubArray(whiteListData, 1, 2));
                        String msg = Utils.getString(mContext, R.string.msg_get_whitelist_count_success) +
                                "， 白名单数量 = " + count;
                        Utils.showToast(mContext, msg);
                    }
                } catch (Exception e) {
                    Utils.showToast(mContext, R.string.msg_oper_failed);
                }

                break;

            case "BLE_CMD_SET_OPEN_TIME_RESPONSE":
                // Status 0 means success; a missing extra defaults to -1 and is shown as a
                // failure.
                byte status = intent.getByteExtra("ACTION_BLE_CMD_STATUS", (byte) -1);
                if (status == 0) {
                    Utils.showToast(mContext, R.string.msg_set_open_time_success);
                } else {
                    Utils.showToast(mContext, R.string.msg_set_open_time_fail);
                }
                break;

            case "BLE_CMD_REBOOT_RESPONSE":
                // The payload is read but not used, so the restart toast appears for any reply.
                intent.getByteArrayExtra(action);
                Utils.showToast(mContext, "设备即将重启");
                break;

            case "BLE_CMD_SYNC_TIME_RESPONSE":
                Utils.showToast(mContext, R.string.msg_sync_time_success);
                break;

            case "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE":
                byte[] bytes = intent.getByteArrayExtra(action);
                if (bytes == null) {
                    Utils.showToast(mContext, "获取固件版本失败");
                } else {
                    try {

                        // The raw reply is shown first, decoded with the platform default charset.
                        Utils.showToast(mContext,new String(bytes));
                        // Text without the "FW:V" marker makes index 1 throw, so the failure toast
                        // follows the raw-text toast.
                        String version = new String(bytes).split("FW:V")[1];
                    } catch (Exception e) {
                        Utils.showToast(mContext, "获取固件版本失败");
                    }
                }
                break;
        }
    }

    /**
     * Used when the authentication reply is malformed; other components learn of the drop through
     * the ACTION_BLE_DIS_CONNECTED broadcast.
     */
    private void onDisConnectBle() {
        BleController.getInstance().closeBleConn();
        Utils.sendBroadcast(mContext, new Intent("ACTION_BLE_DIS_CONNECTED"));
    }
}
