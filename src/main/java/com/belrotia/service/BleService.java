/*
 * Relays commands and replies between local broadcasts and the BLE controller, one command at a
 * time. A broadcast with ACTION_BLE_SEND_COMMEND passes connection and busy checks, then
 * onBleSendCommand hands the bytes to bleTransfer, which writes them in chunks of at most 16 bytes
 * and, after the last chunk, arms a 5-second reply timeout. Raw fragments from the controller are
 * appended by onReceive into a shared 8192-byte buffer, and a 50 ms quiet period marks the end of
 * one reply. processReceive then parses the buffer, checks that the reply matches the pending
 * command and the device ID, and rebroadcasts it under a per-command action. The flags
 * mIsConnectedBle and mIsRunning, together with mCurrentCommand, tie the send and receive paths
 * together.
 */
package com.belrotia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrotia.GlobalValue.GlobalValue;
import com.belrotia.R;
import com.belrotia.callback.OnReceiverCallback;
import com.belrotia.callback.OnWriteCallback;
import com.belrotia.main.BleController;
import com.belrotia.protocol.Protocol;
import com.belrotia.protocol.ProtocolAPI;
import com.belrotia.util.Utils;

import java.util.Arrays;

import static com.belrotia.protocol.ProtocolCommand.*;

/**
 * 底层协议中转
 */
public class BleService extends Service {

	private static final String TAG = "BleService";

	private static final long BLE_RECEIVE_TIMEOUT = 50;//分包接收的间隔, 超过则认为一包数据接收完毕
	private static final long COMMAND_RECIVE_TIMEOUT = 5000;//接收返回发送的timeout

	/**
	 * Returned from onBind; it carries no methods, so bound clients drive the service only through
	 * local broadcasts.
	 */
	private final IBinder mLocalBinder = new LocalBinder();

	private byte[] mReceiveStream = new byte[8192];//接收到的数据内容
	private int mReceiveStreamLength = 0;//已接收数据的长度

	/**
	 * Both handlers use the no-argument Handler constructor, so they bind to the looper of the
	 * thread that constructs the service, and their runnables run there.
	 */
	private Handler mReceivePacketTimer = new Handler();//判定分包接收结束
	private Handler mTimeoutTimer = new Handler();//命令回复超时

	private boolean mIsConnectedBle = false;//蓝牙是否连接
	private byte mCurrentCommand = 0x00;//当前命令
	private byte mCurrentSeq = 0x00;//当前的seq
	/**
	 * Parses the accumulated receive bytes into a Protocol in processReceive; a null result there
	 * counts as a checksum failure.
	 */
	private ProtocolAPI mProtocolAPI = ProtocolAPI.getInstance();

	private byte[] mSendCommandStream;//发送的内容
	private int mSendCommandStreamOffset = 0;//偏移量
	private int mSendCommandStreamLength = 0;//内容长度

	private boolean mIsRunning = false;//是否有命令正在等待回复

	private BleController mBleController;//底层封装库的类

	@Override
	public IBinder onBind(Intent intent) {
		// The controller is fetched before the listener is registered below, because
		// registReciveListener is called on it.
		mBleController = BleController.getInstance();
		LocalBroadcastManager.getInstance(this).registerReceiver(this.mLocalReceiver, this.makeFilter());
		// Raw fragments arrive here under the key TAG and are forwarded to the private onReceive
		// for reassembly.
		mBleController.registReciveListener(TAG, new OnReceiverCallback() {//注册接收数据的监听
			@Override
			public void onRecive(byte[] data) {
				BleService.this.onReceive(data);
			}
		});

		return this.mLocalBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mLocalReceiver);
		return super.onUnbind(intent);
	}

	private IntentFilter makeFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_BLE_CONNECTED");
		intentFilter.addAction("ACTION_BLE_DIS_CONNECTED");
		intentFilter.addAction("ACTION_BLE_SEND_COMMEND");
		return intentFilter;
	}

	private final BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connect and disconnect both clear mIsRunning, so a command left pending across a
			// reconnect no longer blocks the next send.
			switch (action) {
				case "ACTION_BLE_CONNECTED":
					BleService.this.mIsConnectedBle = true;
					BleService.this.mIsRunning = false;
					break;
				case "ACTION_BLE_DIS_CONNECTED":
					BleService.this.mIsConnectedBle = false;
					BleService.this.mIsRunning = false;
					// While this global stays false, onBleSendCommand refuses every command except
					// BLE_CMD_AUTH.
					GlobalValue.globalIsConnectDevice = false;
					break;
				case "ACTION_BLE_SEND_COMMEND":
					BleService.this.onBleSendCommand(intent);
					break;
			}

		}
	};

	/**
	 * Fires once no new fragment has arrived for 50 ms. It cancels the pending reply timeout
	 * before parsing, so a reply that completes in time never also triggers the timeout broadcast.
	 */
	private Runnable mReceivePacketTimerRunnable = new Runnable() {
		public void run() {
			mReceivePacketTimer.removeCallbacks(this);
			mTimeoutTimer.removeCallbacks(mCommandReceiveTimeoutRunnable);
			BleService.this.processReceive();
			BleService.this.mIsRunning = false;
		}
	};

	/**
	 * Runs 5000 ms after the last chunk of a command is written if no fragment cancelled it. It
	 * empties the receive buffer, resets the pending command and sequence to -1, frees the busy
	 * flag and broadcasts ACTION_BLE_RECEIVE_TIMEOUT.
	 */
	private Runnable mCommandReceiveTimeoutRunnable = new Runnable() {
		public void run() {
			Utils.showToast(BleService.this, Utils.getString(BleService.this, R.string.msg_no_feedback));
			Arrays.fill(BleService.this.mReceiveStream, 0, BleService.this.mReceiveStreamLength, (byte) 0x00);
			BleService.this.mReceiveStreamLength = 0;
			BleService.this.mCurrentCommand = -1;
			BleService.this.mCurrentSeq = -1;
			BleService.this.mIsRunning = false;
			Intent intent = new Intent("ACTION_BLE_RECEIVE_TIMEOUT");
			Utils.sendBroadcast(BleService.this, intent);
		}
	};

	/**
	 * 底层的监听, 判断是否接收到了数据
	 */
	private void onReceive(byte[] data) {
		if (data == null) {
			return;
		}

		// Free space is 8192 minus what is already held; for example, with 8180 bytes buffered, a
		// 20-byte fragment is rejected and the whole partial reply is dropped.
		if (data.length > BleService.this.mReceiveStream.length - BleService.this.mReceiveStreamLength) {//超出接收缓冲区, 丢弃
			Log.d(TAG, "接收数据超出缓冲区长度");
			this.clearReceiveBuffer();
			return;
		}

		// The first fragment of a reply already cancels the 5 s timeout, so a reply that is slow
		// to finish is not reported as missing.
		if (BleService.this.mReceiveStreamLength == 0) {
			this.mTimeoutTimer.removeCallbacks(this.mCommandReceiveTimeoutRunnable);
		}

		System.arraycopy(data, 0, BleService.this.mReceiveStream, BleService.this.mReceiveStreamLength, data.length);//底层接收到的内容
		BleService.this.mReceiveStreamLength += data.length;//当前的数据长度
		// Each fragment restarts the 50 ms window. Fragments arriving 10 ms apart therefore keep
		// postponing the parse until the stream goes quiet.
		BleService.this.mReceivePacketTimer.removeCallbacks(this.mReceivePacketTimerRunnable);//重新计时, 等待后续分包
		BleService.this.mReceivePacketTimer.postDelayed(this.mReceivePacketTimerRunnable, BLE_RECEIVE_TIMEOUT);//检查处理一下
	}

	/**
	 * 分包接收完成后解析数据并广播
	 */
	private void processReceive() {
		BleService.this.mReceivePacketTimer.removeCallbacks(this.mReceivePacketTimerRunnable);
		String receiveStr = Utils.byteArrayToString(this.mReceiveStream, 0, this.mReceiveStreamLength);

		Log.d(TAG, "蓝牙接收: <-- " + receiveStr);

		//将接收到的字节流解析成协议
		Protocol protocol = this.mProtocolAPI.streamToProtocol(Utils.getSubArray(this.mReceiveStream, 0, this.mReceiveStreamLength));
		// On a parse failure the buffer is emptied here. The branches below that return early do
		// not reach clearReceiveBuffer.
		if (protocol == null) {//校验失败
			Utils.showToast(this, Utils.getString(this, R.string.msg_check_error));
			this.clearReceiveBuffer();
			Log.d(TAG, "校验失败");
		} else {
			// Upgrade-load replies are still parsed and rebroadcast, but they are left out of the
			// on-screen log broadcast.
			if (protocol.getCommand() != BLE_CMD_UPGRADE_LOAD_APP_RESPONSE) {
				Intent intent = new Intent("ACTION_SHOW_LOGCAT");
				String str = "蓝牙接收: <-- " + receiveStr;
				intent.putExtra("ACTION_SHOW_LOGCAT", str);
				Utils.sendBroadcast(this, intent);
			}

			Log.d(TAG, "解析协议数据: " + Utils.byteArrayToString(protocol.getPacket(), 0, protocol.getPacket().length));

			if (protocol.getCommand() != BLE_CMD_HEADERBEAT) {
				// A reply is accepted only if its command byte with the top bit set equals the
				// command last sent. For example, a reply with command byte 0x05 passes only when
				// mCurrentCommand is 0x85. Heartbeats are exempt from this pairing check.
				if (((byte) (protocol.getCommand() | 0x80) != this.mCurrentCommand)) {
					Utils.showToast(this, Utils.getString(this, R.string.msg_command_or_sequence_error));
					Log.d(TAG, "数据包异常");
					return;//退出
				}

				// Replies to authentication and to setting the device ID skip the ID check. Every
				// other reply must carry an ID that compareDeviceID accepts.
				if ((this.mCurrentCommand != BLE_CMD_AUTH)
						&& (this.mCurrentCommand != BLE_CMD_SET_DEVICE_ID)) {//认证和设置设备ID的命令不校验设备ID

					if (!compareDeviceID(protocol.getDeviceID())) {
						Utils.showToast(this, Utils.getString(this, R.string.msg_device_id_error));
						return;//退出
					}
				}
			}

			// A heartbeat is unsolicited, so it is matched only on device ID and not against the
			// pending command.
			if (protocol.getCommand() == BLE_CMD_HEADERBEAT) {
				if (!compareDeviceID(protocol.getDeviceID())) {
					Utils.showToast(this, Utils.getString(this, R.string.msg_device_id_error));
					return;//退出
				}

				Log.d(TAG, "收到心跳包");
			}

			// Every reply carries its status and device ID as extras. The switch then sets the
			// action name and, for most commands, attaches the data payload under the same key.
			Intent intent = new Intent();
			intent.putExtra("ACTION_BLE_CMD_STATUS", protocol.getStatus());
			intent.putExtra("ACTION_PARAMSTERS_DEVICE_ID", protocol.getDeviceID());
			switch (protocol.getCommand()) {
				case BLE_CMD_AUTH_RESPONSE://认证
					intent.setAction("BLE_CMD_AUTH_RESPONSE");
					intent.putExtra("BLE_CMD_AUTH_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_SYNC_TIME_RESPONSE://同步时间
					intent.setAction("BLE_CMD_SYNC_TIME_RESPONSE");
					break;
				case BLE_CMD_SET_DEVICE_ID_RESPONSE://设置设备ID
					intent.setAction("BLE_CMD_SET_DEVICE_ID_RESPONSE");
					intent.putExtra("BLE_CMD_SET_DEVICE_ID_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_SET_OPEN_TIME_RESPONSE://设置开门时间
					intent.setAction("BLE_CMD_SET_OPEN_TIME_RESPONSE");
					intent.putExtra("BLE_CMD_SET_OPEN_TIME_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_WHILE_LIST_CONFIG_RESPONSE://白名单配置
					intent.setAction("BLE_CMD_WHILE_LIST_CONFIG_RESPONSE");
					intent.putExtra("BLE_CMD_WHILE_LIST_CONFIG_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_HEADERBEAT://心跳
					intent.setAction("BLE_CMD_HEADERBEAT_RESPONSE");
					intent.putExtra("seq", protocol.getSequence());
					break;

				case BLE_CMD_GET_WHITE_LIST_RESPONSE://获取白名单
					intent.setAction("BLE_CMD_GET_WHITE_LIST_RESPONSE");
					intent.putExtra("BLE_CMD_GET_WHITE_LIST_RESPONSE", protocol.getData());
					break;

				case BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE://获取开门记录
					intent.setAction("BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE");
					intent.putExtra("BLE_CMD_GET_OPEN_DOOR_RECORD_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_OPEN_DOOR_RESPONSE://开门
					intent.setAction("BLE_CMD_OPEN_DOOR_RESPONSE");
					intent.putExtra("BLE_CMD_OPEN_DOOR_RESPONSE", protocol.getData());
					break;

				case BLE_CMD_REBOOT_RESPONSE://重启
					intent.setAction("BLE_CMD_REBOOT_RESPONSE");
					intent.putExtra("BLE_CMD_REBOOT_RESPONSE", protocol.getData());
					break;

				case BLE_CMD_UPGRADE_EARSE_APP_RESPONSE://升级擦除
					intent.setAction("ACTION_BLE_CMD_UPGRADE_EARSE_APP_RESPONSE");
					intent.putExtra("ACTION_PARAMSTERS_RESULT", true);
					break;
				case BLE_CMD_UPGRADE_LOAD_APP_RESPONSE://升级加载
					intent.setAction("ACTION_BLE_CMD_UPGRADE_LOAD_APP_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_UPGRADE_LOAD_APP_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_UPGRADE_CHECK_RESPONSE://升级校验
					intent.setAction("ACTION_BLE_CMD_UPGRADE_CHECK_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_UPGRADE_CHECK_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_CHECK_FLASH_RESPONSE://检查flash
					intent.setAction("ACTION_BLE_CMD_CHECK_FLASH_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_CHECK_FLASH_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_CLEAR_FLASH_RESPONSE://清除flash
					intent.setAction("ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_CLEAR_FLASH_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_UPLOAD_RESPONSE://上传
					mIsRunning = false;
					intent.setAction("ACTION_BLE_CMD_UPLOAD_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_UPLOAD_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE://检查上传结果
					intent.setAction("ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_CHECK_UPLOAD_RESULT_RESPONSE", protocol.getData());
					break;

				case BLE_CMD_GET_AUTH_MODE_RESPONSE://获取认证模式
					intent.setAction("ACTION_BLE_CMD_GET_AUTH_MODE_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_GET_AUTH_MODE_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_SET_AUTH_MODE_RESPONSE://设置认证模式
					intent.setAction("BLE_CMD_SET_AUTH_MODE_RESPONSE");
					intent.putExtra("BLE_CMD_SET_AUTH_MODE_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_GET_WORK_PARAMETERS_RESPONSE://获取工作参数
					intent.setAction("ACTION_BLE_CMD_GET_WORK_PARAMETERS_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_GET_WORK_PARAMETERS_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_SET_WORK_PARAMETERS_RESPONSE://设置工作参数
					intent.setAction("ACTION_BLE_CMD_SET_WORK_PARAMETERS_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_SET_WORK_PARAMETERS_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_APPLY_KEY_RESPONSE://申请密钥
					intent.setAction("ACTION_BLE_CMD_APPLY_KEY_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_APPLY_KEY_RESPONSE", protocol.getData());
					break;
				case BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE://获取固件版本
					intent.setAction("ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE");
					intent.putExtra("ACTION_BLE_CMD_GET_FIRMWARE_VERSION_RESPONSE", protocol.getData());
					break;
				default:
					// Unrecognised commands only produce a toast here. The intent still has no
					// action when it is sent on the next line.
					Utils.showToast(this, "错误指令 = " + protocol.getCommand());//Unknown command
					break;
			}
			Utils.sendBroadcast(this, intent);
			this.clearReceiveBuffer();
		}
	}

	private void onBleSendCommand(Intent intent) {
		// The send is refused when BLE is disconnected or a previous command still awaits its
		// reply. Refused commands are dropped, not queued.
		if (!this.mIsConnectedBle) {
			Utils.showToast(this, Utils.getString(this, R.string.msg_ble_not_connect));
			return;
		}

		if (this.mIsRunning) {
			Utils.showToast(this, Utils.getString(this, R.string.msg_is_running));
			return;
		}

		byte[] sendBlutoothStream = intent.getByteArrayExtra("ACTION_BLE_SEND_COMMEND");

		if (sendBlutoothStream == null) {
			return;
		}

		// The command byte is read before the device-connected check, because BLE_CMD_AUTH must be
		// allowed through while the device is not yet connected.
		this.mCurrentCommand = ProtocolAPI.getCommand(sendBlutoothStream);
		this.mCurrentSeq = ProtocolAPI.getSequence(sendBlutoothStream);

		if ((this.mCurrentCommand != BLE_CMD_AUTH) && (!GlobalValue.globalIsConnectDevice)) {
			Utils.showToast(this, R.string.msg_device_not_connect);
			return;
		}

		// The reply buffer is reset before writing, so any leftover fragments are not mixed with
		// the reply to this command.
		BleService.this.mReceiveStreamLength = 0;//接收数据的长度
		Arrays.fill(BleService.this.mReceiveStream, 0, 0, (byte) 0x00);
		BleService.this.mSendCommandStream = sendBlutoothStream;
		this.mSendCommandStreamLength = sendBlutoothStream.length;//发送的内容长度
		BleService.this.mSendCommandStreamOffset = 0;

		String sendStr = Utils.byteArrayToString(sendBlutoothStream, 0, sendBlutoothStream.length);
		if (this.mCurrentCommand != BLE_CMD_UPGRADE_LOAD_APP) {
			Intent logcatIntent = new Intent("ACTION_SHOW_LOGCAT");
			logcatIntent.putExtra("ACTION_SHOW_LOGCAT", "蓝牙发送: --> " + sendStr);
			Utils.sendBroadcast(this, logcatIntent);
		}

		Log.d(TAG, "蓝牙发送: --> " + sendStr);

		//底层每次发送数据前进行预设
		if ((this.mCurrentCommand == BLE_CMD_AUTH_FEEDBACK) || (this.mCurrentCommand == BLE_CMD_HEADERBEAT_RESPONSE)) {
			BleService.this.mIsRunning = false;
		} else {
			BleService.this.mIsRunning = true;
		}

		// Only the first chunk, at most 16 bytes, is written here. bleTransfer's success callback
		// then sends the rest from the saved offset and length.
		if (this.mSendCommandStreamLength < 16) {
			bleTransfer(this.mSendCommandStream, BleService.this.mSendCommandStreamOffset, this.mSendCommandStreamLength);
		} else {
			bleTransfer(this.mSendCommandStream, BleService.this.mSendCommandStreamOffset, 16);
		}
	}

	/**
	 * 分包发送, 每包最多16字节
	 */
	private void bleTransfer(byte[] bleData, final int offset, final int length) {
		if (bleData == null) {
			return;
		}

		// Each successful write moves the offset forward and shrinks the remaining length. For a
		// 40-byte command, writes go out as 16 bytes at offset 0, 16 at offset 16 and 8 at offset
		// 32, and the 5 s reply timeout is armed once the remaining length reaches 0.
		mBleController.writeBuffer(Utils.getSubArray(bleData, offset, length), new OnWriteCallback() {
			public void onSuccess() {
				//底层发送成功
				BleService.this.mSendCommandStreamLength = BleService.this.mSendCommandStreamLength - length;
				BleService.this.mSendCommandStreamOffset += length;

				// Full 16-byte chunks are sent while at least 16 bytes remain. A shorter tail goes
				// out as one last chunk.
				if (BleService.this.mSendCommandStreamLength >= 16) {
					bleTransfer(BleService.this.mSendCommandStream, BleService.this.mSendCommandStreamOffset, 16);
				} else if (BleService.this.mSendCommandStreamLength > 0) {
					bleTransfer(BleService.this.mSendCommandStream, BleService.this.mSendCommandStreamOffset, BleService.this.mSendCommandStreamLength);
				} else {
					if ((BleService.this.mCurrentCommand != BLE_CMD_AUTH_FEEDBACK)
							&& (BleService.this.mCurrentCommand != BLE_CMD_HEADERBEAT_RESPONSE)) {//除0x81和0xA0外, 都需要等待回复超时
						BleService.this.mTimeoutTimer.postDelayed(BleService.this.mCommandReceiveTimeoutRunnable, COMMAND_RECIVE_TIMEOUT);
					}
					return;
				}

				try {
					// Runs after the next chunk has been handed to writeBuffer and pauses the
					// callback thread for 5 ms before returning.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Timers and the pending command are cleared here, and the next command may be sent.
			public void onFailed(int code) {
				BleService.this.mIsRunning = false;
				Toast.makeText(BleService.this, Utils.getString(BleService.this, R.string.msg_no_feedback) + code, Toast.LENGTH_SHORT).show();
				BleService.this.mReceivePacketTimer.removeCallbacks(BleService.this.mReceivePacketTimerRunnable);
				BleService.this.mTimeoutTimer.removeCallbacks(BleService.this.mCommandReceiveTimeoutRunnable);
				BleService.this.mCurrentSeq = -1;
				BleService.this.mCurrentCommand = -1;
			}
		});
	}

	private boolean compareDeviceID(byte[] data) {
		// Only a 4-byte ID can match. Null or any other length is rejected outright.
		if ((data == null) || (data.length != 4)) {
			return false;
		}

		boolean isSame = true;
		int i = 0;

		for (; i < data.length; i++) {
			if (data[i] != GlobalValue.globalDeviceID[i]) {
				isSame = false;
				break;
			}
		}

		// i reaches 4 only when the loop ran to the end without a mismatch, so isSame is true
		// here. A mismatch breaks out early and falls through to the all-0xFF test.
		if (i == 4) {
			return isSame;
		}

		//全0xFF的设备ID也视为匹配
		for (int j = 0; j < 4; j++) {
			if (data[j] != (byte) 0xFF) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Clearing only requires resetting the length, because onReceive writes new fragments from
	 * that index onward.
	 */
	private void clearReceiveBuffer() {
		BleService.this.mReceiveStreamLength = 0;
		Arrays.fill(BleService.this.mReceiveStream, 0, 0, (byte) 0x00);
	}

	/**
	 * An empty binder whose only role is to let onBind return a non-null binding.
	 */
	public class LocalBinder extends Binder {}
}
