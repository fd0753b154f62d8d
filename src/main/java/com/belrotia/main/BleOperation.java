/*
 * Turns door-controller actions (connect, open door, time sync, reboot, auth mode, whitelist
 * edits, open time, flash erase and program upload) into command frames built by the ProtocolAPI
 * singleton. Each frame goes out as a broadcast Intent whose action and extra key are both
 * "ACTION_BLE_SEND_COMMEND", so some other receiver performs the Bluetooth write. Every command
 * targets GlobalValue.globalDeviceID, and exceptions are caught here, mostly ending in a toast.
 * The static packetIndex is shared across calls: onBleClearFlash resets it to 1 and each
 * onBleUpload sends it and then advances it, so an upload run should begin with a flash erase.
 */
package com.belrotia.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.R;
import com.belrotia.protocol.ProtocolAPI;
import com.belrotia.util.AuthUtil;
import com.belrotia.util.TimeUtils;
import com.belrotia.util.Utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙操作类
 */
public class BleOperation {

	// packet index
	private static int packetIndex = 1;
	// packet length
	private static int packetLength;
	// all packet info size for each 200 bytes
	private static int EACH_ACTION_SIZE = 200;
	// sequence generator
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Before connecting, every byte of the shared GlobalValue.globalDeviceID array is overwritten
	 * with 0xff, so any stored ID is replaced. Later commands also read that array, so they use
	 * the all-0xff ID until something else writes a new one.
	 */
	public static void ConnectBluetoothDevice(Context context) {
		for(int i=0;i<GlobalValue.globalDeviceID.length;i++)
		{
			GlobalValue.globalDeviceID[i]=(byte)0xff;
		}
		// Casting nextInt() to byte keeps only its low 8 bits, giving a sequence in -128..127 that
		// is passed to the frame builder.
		byte sequence = (byte) RANDOM.nextInt();
		try {
			byte[] cmd = ProtocolAPI.getInstance().bleConnect(
					GlobalValue.globalDeviceID, sequence);
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_connect_device_fail);
		}
	}

	/**
	 * Unlike ConnectBluetoothDevice, this sends the connect frame with whatever ID
	 * GlobalValue.globalDeviceID currently holds and leaves the array untouched.
	 */
	public static void authConnectBluetoothDevice(Context context) {
		byte sequence = (byte) RANDOM.nextInt();
		try {
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND",
					ProtocolAPI.getInstance().bleConnect(
							GlobalValue.globalDeviceID, sequence));
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_connect_device_fail);
		}
	}

	// 开门
	public static void onBleOpenDoor(Context context) {
		// The one-byte payload is an authentication word computed from the same sequence byte that
		// is passed to bleOpenDoor, so both must come from one RANDOM draw. This variant derives
		// the word from the sequence alone, while reboot and the flash commands also mix in
		// GlobalValue.globalDeviceKey.
		try {
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			byte sequence = (byte) RANDOM.nextInt();
			byte[] payload = new byte[1];
			payload[0] = AuthUtil.authenticationWord(sequence);
			byte[] cmd = ProtocolAPI.getInstance().bleOpenDoor(sequence,
					GlobalValue.globalDeviceID, payload);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_open_door_fail);
		}
	}

	// 同步时间
	public static void onBleSyncTime(Context context) {
		// This is the only command here that checks GlobalValue.globalIsConnectDevice. When that
		// flag is false it shows the prompt and returns without building a frame.
		if (!GlobalValue.globalIsConnectDevice) {
			Utils.showToast(context, "设备未连接，请点击开始进行初始化");
			return;
		}
		try {
			// The timestamp is read from TimeUtils at call time, so the device gets the phone's
			// clock as of this moment.
			byte[] cmd = ProtocolAPI.getInstance().bleSynchronizedTime(
					GlobalValue.globalDeviceID, TimeUtils.getNowTimeStamp());
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_sync_time_fail);
		}

	}

	// 重启
	public static void onBleRestart(Context context) {
		try {
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			byte sequence = (byte) RANDOM.nextInt();
			// The authentication word is derived from both the sequence and
			// GlobalValue.globalDeviceKey. It is passed to reboot as a single byte, not as a
			// payload array.
			byte payload = AuthUtil.authenticationWord(sequence,
					GlobalValue.globalDeviceKey);
			byte[] cmd = ProtocolAPI.getInstance().reboot(sequence,
					GlobalValue.globalDeviceID, payload);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, "重启失败");
		}
	}

	// 获取版本信息
	public static void onBleGetVerName(Context context) {
		try {
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			// This frame takes no sequence and no authentication word, only the device ID.
			byte[] cmd = ProtocolAPI.getInstance().bleGetFirmwareVersion(
					GlobalValue.globalDeviceID);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, "获取版本信息失败");
		}
	}

	// 读取认证模式
	public static void onBleReadAuthMode(Context context) {
		try {
			byte[] cmd = ProtocolAPI.getInstance().bleGetAuthMode(
					GlobalValue.globalDeviceID);
			// A null frame from the builder ends the call quietly, with no broadcast and no toast.
			// The toast is shown only when an exception is thrown.
			if (cmd == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_get_auth_mode_fail);
		}
	}

	// 设置认证模式
	public static void onBleSetAuthMode(byte mode, Context context) {
		try {
			byte sequence = (byte) RANDOM.nextInt();
			// The mode byte is forwarded unchanged next to an authentication word derived from the
			// sequence alone. There is no range check on mode here.
			byte authWord = AuthUtil.authenticationWord(sequence);
			byte[] cmd = ProtocolAPI.getInstance().bleSetAuthMode(sequence,
					GlobalValue.globalDeviceID, authWord, mode);
			if (cmd == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_set_auth_mode_fail);
		}
	}

	// 查询白名单数量
	public static void getWhiteListNum(Context context) {
		try {
			byte[] cmd = ProtocolAPI.getInstance().bleGetWhiteListCount(
					GlobalValue.globalDeviceID);
			if (cmd == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			// Here the exception is not printed, only reported by the toast.
			Utils.showToast(context, R.string.msg_get_whitelist_count_fail);
		}
	}

	// 导入白名单
	public static void importWhiteList(List<String> memberList, Context context) {
		// Card strings are converted before the try block, so an exception from
		// Utils.hexStringToBytes or Utils.reverseBytes reaches the caller instead of producing the
		// toast. Each entry becomes one byte array, passed through Utils.reverseBytes and queued
		// in input order.
		List<byte[]> userList = new ArrayList<byte[]>();
		for (String string : memberList) {
			byte[] cardNo = Utils.hexStringToBytes(string);
			Utils.reverseBytes(cardNo);
			userList.add(cardNo);
		}
		byte[] cmd = null;
		try {
			// All cards go into one frame built by bleAddWhiteList. An empty memberList is still
			// passed through.
			cmd = ProtocolAPI.getInstance().bleAddWhiteList(
					GlobalValue.globalDeviceID, userList);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("aaaa", "增加卡表失败：" + e.getMessage());
			Utils.showToast(context, R.string.msg_add_white_list_fail);
			return;
		}
		// A null frame skips the broadcast without a toast, while the catch above shows a toast
		// and returns.
		if (cmd == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("ACTION_BLE_SEND_COMMEND");
		intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
		Utils.sendBroadcast(context, intent);
	}

	// 删除白名单
	public static void deleteWhiteList(List<String> memberList, Context context) {
		List<byte[]> userList = new ArrayList<byte[]>();
		for (String string : memberList) {
			// Conversion matches importWhiteList, with the same ordering and exception behaviour,
			// but the list is sent through bleDeleteWhiteList.
			byte[] cardNo = Utils.hexStringToBytes(string);
			Utils.reverseBytes(cardNo);
			userList.add(cardNo);
		}
		byte[] cmd = null;
		try {
			cmd = ProtocolAPI.getInstance().bleDeleteWhiteList(
					GlobalValue.globalDeviceID, userList);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_delete_white_list_fail);
			return;
		}
		if (cmd == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("ACTION_BLE_SEND_COMMEND");
		intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
		Utils.sendBroadcast(context, intent);
	}
	
	// 清空白名单
	public static void clearWhiteList(Context context) {
		try {
			byte[] cmd = ProtocolAPI.getInstance().bleClearAllWhiteList(
					GlobalValue.globalDeviceID);
			if (cmd == null) {
				return;
			}
			Intent intent = new Intent();
			intent.setAction("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			// As in getWhiteListNum, a failure is only toasted, with no stack trace.
			Utils.showToast(context, R.string.msg_clear_whitelist_fail);
		}
	}

	// 设置开锁器开启时间
	public static void onBleSetOpenTime(int time, Context context) {
		try {
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			// The time value is forwarded to bleSetOpenTime as given, with no range check here.
			byte[] cmd = ProtocolAPI.getInstance().bleSetOpenTime(
					GlobalValue.globalDeviceID, time);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, R.string.msg_set_open_time_fail);
		}
	}

	/*** 日志上传 ****/
	// 读取是否有日志
	public static void onBleReadLogsNum() {
	}

	// 读取日志列表
	public static void onBleReadLogsList() {
	}

	/*** 程序上传 ****/

	// 检查下一包
	public static void onBleCheckUpload(Context context) {
		// Failures are only printed, and this command shows no toast.
		byte sequence = (byte) RANDOM.nextInt();
		try {
			byte payload = AuthUtil.authenticationWord(sequence,
					GlobalValue.globalDeviceKey);
			byte[] cmd = ProtocolAPI.getInstance().checkUploadResult(sequence,
					GlobalValue.globalDeviceID, payload);
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 清除空间
	public static void onBleClearFlash(Context context) {
		byte sequence = (byte) RANDOM.nextInt();
		// Resetting packetIndex here means the next onBleUpload sends index 1. The reset runs
		// before the try, so it takes effect even if building the erase frame fails.
		packetIndex = 1;
		try {
		byte payload = AuthUtil.authenticationWord(sequence,
					GlobalValue.globalDeviceKey);
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");

			byte[] cmd = ProtocolAPI.getInstance().bleClearFlash(sequence,
					GlobalValue.globalDeviceID, payload);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, "擦除空间失败");
		}
	}

	// 检查空间
	public static void onBleCheckFlash(Context context) {
		byte sequence = (byte) RANDOM.nextInt();
		try {
			// This uses the same key-based authentication word as the erase command, but it leaves
			// packetIndex alone.
			byte payload = AuthUtil.authenticationWord(sequence,
					GlobalValue.globalDeviceKey);
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			byte[] cmd = ProtocolAPI.getInstance().bleCheckFlash(sequence,
					GlobalValue.globalDeviceID, payload);
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, "检查空间失败");
		}
	}

	// 上传程序
	public static void onBleUpload(byte[] data, Context context) {
		try {
			// packetLength records the size of this chunk. A null data array throws here and ends
			// in the upload-failure toast.
			packetLength = data.length;
			// packetIndex++ passes the current index and then advances it, so after an erase three
			// uploads send 1, 2, 3. The increment happens before bleUpload runs, so a chunk whose
			// frame build throws still uses up its index.
			byte[] cmd = ProtocolAPI.getInstance().bleUpload(
					GlobalValue.globalDeviceID, packetIndex++, packetLength,
					data);
			Intent intent = new Intent("ACTION_BLE_SEND_COMMEND");
			intent.putExtra("ACTION_BLE_SEND_COMMEND", cmd);
			Utils.sendBroadcast(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(context, "上传程序失败");
		}
	}

}
