/*
 * Handles response broadcasts from a Bluetooth lock device. It updates shared GlobalValue state,
 * broadcasts follow-up commands built by ProtocolAPI, shows toasts, or posts message codes to the
 * supplied Handler. An auth response saves the device ID, status byte and four time bytes. It then
 * answers with a connect response and, 100 ms later, sends an open-door command. A heartbeat
 * response gets a reply. Every outgoing command is an "ACTION_BLE_SEND_COMMEND" broadcast carrying
 * its payload under the same extra key.
 */
package com.torveza.BroadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.hansion.h_ble.R
import com.belrotia.util.TimeUtils
import com.torveza.utils.Utils
import com.belrotia.GlobalValue.GlobalValue
import com.belrotia.protocol.ProtocolAPI
import com.belrotia.util.AuthUtil

import java.security.SecureRandom

import kotlin.text.Charsets

/***
 * 功能：蓝牙的广播
 */
class BluetoothOperatorBroadcast(var mContext: Context, var handler: Handler) :
    BroadcastReceiver() {
    /**
     * Set once in init and used to build every outgoing command payload.
     */
    private val mProtocolAPI: ProtocolAPI
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "BLE_CMD_AUTH_RESPONSE" -> {
                /* 保存设备ID */
                val tempID = intent.getByteArrayExtra("ACTION_PARAMSTERS_DEVICE_ID")
                // Only a 4-byte ID replaces the stored one, as the size check below requires.
                if (tempID != null && tempID.size == 4) GlobalValue.globalDeviceID = tempID
                val tempPayload = intent.getByteArrayExtra(intent.action)
                // The status byte is kept as globalRandom and later feeds the connect response; it
                // defaults to 0xff when the extra is absent.
                GlobalValue.globalRandom =
                    intent.getByteExtra("ACTION_BLE_CMD_STATUS", 0xff.toByte())
                // The payload needs at least five bytes: index 0 is read and indices 1 to 4 go
                // into globalDeviceTime. A null or shorter payload throws, for example a 3-byte
                // payload fails at index 3. The receiver then returns without connecting or
                // showing a toast.
                try {
                    val result = tempPayload!![0].toInt()
                    GlobalValue.globalDeviceTime[0] = tempPayload[1]
                    GlobalValue.globalDeviceTime[1] = tempPayload[2]
                    GlobalValue.globalDeviceTime[2] = tempPayload[3]
                    GlobalValue.globalDeviceTime[3] = tempPayload[4]
                } catch (ex: Exception) {
                    return
                }
                if (tempID != null && tempID.size == 4) {
                    /* 保存设备ID */System.arraycopy(tempID, 0, GlobalValue.globalDeviceID, 0, tempID.size)
                    // The connect response is sent before the connected flag is set. The open-door
                    // command is posted 100 ms later on the Handler's thread.
                    onSendResponse(GlobalValue.globalRandom)
                    GlobalValue.globalIsConnectDevice = true
                    handler.postDelayed({ openDoor() }, 100)
                } else {
                    Utils.showToast(mContext, R.string.msg_device_id_error)
                }
            }
            "ACTION_BLE_OpenSuccess" -> {
                // 蓝牙操作成功
                Log.e("aaaa", "onReceive: ACTION_BLE_OpenSuccess")

                // Tells the Handler's owner that the open succeeded, using the same code as the
                // open-door response path.
                handler.sendEmptyMessage(OPEN_DOOR_WHAT)
            }
            "ACTION_BLE_RECEIVE_TIMEOUT" -> {
            }
            "ACTION_BLE_CMD_CHECK_FLASH_RESPONSE", "BLE_CMD_SET_DEVICE_ID_RESPONSE", "ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE", "BLE_CMD_SYNC_TIME_RESPONSE", "ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE", "ACTION_BLE_CMD_UPLOAD_RESPONSE" -> {
            }
            "BLE_CMD_HEADERBEAT_RESPONSE" -> {
                val intentHeart = Intent()
                // The sequence byte defaults to 0 when absent and is echoed back with the current
                // timestamp.
                val seq = intent.getByteExtra("seq", 0.toByte())
                intentHeart.action = "ACTION_BLE_SEND_COMMEND"
                try {
                    intentHeart.putExtra(
                        "ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleResponseHeartbeat(
                            GlobalValue.globalDeviceID,
                            seq, TimeUtils.getNowTimeStamp()
                        )
                    )
                    // If building the reply fails, the error is only logged and no reply is sent.
                    Utils.sendBroadcast(mContext, intentHeart)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            "BLE_CMD_OPEN_DOOR_RESPONSE" -> {
                // The dialog is hidden before the payload check, so it is hidden on both the
                // failure and success paths.
                handler.sendEmptyMessage(HIDE_DIALOG)
                val openDoorPayload = intent.getByteArrayExtra(intent.action)
                if (openDoorPayload == null) {
                    Utils.showToast(mContext, com.ysxsoft.lock2.R.string.msg_oper_failed)
                    return
                }
                Thread.sleep(100)
                handler.sendEmptyMessage(OPEN_DOOR_WHAT)
            }
            "ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE", "BLE_CMD_SET_OPEN_TIME_RESPONSE" -> {
                // Both actions decode their payload as UTF-8 text and toast it. Both use the same
                // failure message.
                val payload = intent.getByteArrayExtra(intent.action)
                if (payload == null) {
                    Utils.showToast(mContext, "获取固件版本失败")
                } else {
                    try {
                        Utils.showToast(mContext, String(payload, Charsets.UTF_8))
                    } catch (ex: Exception) {
                        Utils.showToast(mContext, "获取固件版本失败")
                    }
                }
            }
            else -> {
            }
        }
    }

    /***
     * 发送连接返回包
     * @param random
     */
    private fun onSendResponse(random: Byte) {
        // The authentication word comes from the device's random byte and the stored device key.
        // It is widened to Int for the connect response. Failures are only logged.
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            intent.putExtra(
                "ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleConnectResponse(
                    GlobalValue.globalDeviceID,
                    AuthUtil.authenticationWord(random, GlobalValue.globalDeviceKey).toInt()
                )
            )
            Utils.sendBroadcast(mContext, intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /***
     * 功能：开门
     */
    private fun openDoor() {
        try {
            val intent = Intent("ACTION_BLE_SEND_COMMEND")
            // Only the low 8 bits of a fresh SecureRandom int are kept as the random byte. It is
            // passed alongside its authentication word, which is wrapped in a one-byte array.
            val random = SecureRandom().nextInt().toByte()
            intent.putExtra(
                "ACTION_BLE_SEND_COMMEND", mProtocolAPI.bleOpenDoor(
                    random, GlobalValue.globalDeviceID,
                    byteArrayOf(AuthUtil.authenticationWord(random))
                )
            )
            Utils.sendBroadcast(mContext, intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // On failure the user is told and the dialog is hidden, so the UI is not left waiting.
            Utils.showToast(mContext, com.ysxsoft.lock2.R.string.msg_open_door_fail)
            handler.sendEmptyMessage(HIDE_DIALOG)
        }
    }

    /**
     * Message "what" codes sent to the Handler.
     */
    companion object {
        val OPEN_DOOR_WHAT = 101 //开门
        val HIDE_DIALOG = 102 //隐藏对话框
        val DISCONNECT_BLE = 103 //断开蓝牙
    }

    init {
        mProtocolAPI = ProtocolAPI.getInstance()
    }
}
