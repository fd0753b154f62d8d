/*
 * Public entry point for one device over BLE or classic Bluetooth. connect picks a Transport by
 * device type. The transport's callbacks then call notifyConnectState, notifyRssi and
 * handleReceived. handleReceived validates each response frame and forwards decoded fields to the
 * single BluetoothListener. The handlers read connected, and their state changes run under the
 * lock on BluetoothConnection.class.
 */
package com.pelmefen.sdk.bluetooth;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;

public class BluetoothConnection {
	private BluetoothListener listener;

	private boolean dataReceived = false;
	boolean connected = false;

	Context context;
	BluetoothItem device;

	private Transport transport;

	public BluetoothConnection(Context context, BluetoothItem device) {
		this.context = context;
		this.device  = device;
	}

	/**
	 * Reads a packed-BCD byte by printing it as two hex digits and parsing them as decimal: 0x24
	 * prints as "24" and gives 24. A nibble above 9 makes parseInt throw NumberFormatException.
	 */
	private int bcdToInt(byte bytBCD) {
		return Integer.parseInt(String.format("%02X", bytBCD));
	}

	void notifyRssi(int rssi) {
		BluetoothListener listener;
		// The field is read once into a local, so a setListener(null) between the check and the
		// call cannot affect the call.
		if ((listener = this.listener) != null) {
			listener.onReadRssi(rssi);
		}
	}

	void notifyConnectState(boolean isConnect) {
		// Set before the listener runs, so isConnected already shows the new state inside
		// onConnectStateChanged.
		this.connected = isConnect;
		BluetoothListener listener;
		if ((listener = this.listener) != null) {
			listener.onConnectStateChanged(isConnect);
		}
	}

	void handleReceived(byte[] bytRecv) {
		StringBuilder sHex = new StringBuilder();

		for (int i = 0; i < bytRecv.length; i++) {
			sHex.append(String.format("%02X", bytRecv[i]));
		}
		Log.e("bluetooth", "recv:" + sHex.toString());
		// Set even for frames later rejected, or when no listener is attached.
		dataReceived = true;

		BluetoothListener listener;
		if ((listener = this.listener) == null) {
			return;
		}
		// Fewer than 4 bytes cannot hold the start, length, command and end bytes.
		if (bytRecv.length < 4) {
			listener.onError(bytRecv);
			return;
		}
		// The length byte counts the whole frame, read unsigned as 0–255.
		int nLength = bytRecv[1] & 0xff;
		// Bytes past nLength are allowed and ignored. For example, 02 05 41 00 03 gives nLength 5,
		// one payload byte at index 3, and the end byte at index 4.
		if (nLength < 4 || bytRecv.length < nLength || bytRecv[0] != 0x02 ||
				bytRecv[nLength - 1] != 0x03) {
			listener.onError(bytRecv);
			return;
		}
		// The zero-filled 16-byte buffer cuts longer payloads and pads shorter ones, so
		// fixed-offset reads below stay in range. For example, nLength 10 copies 6 bytes from
		// index 3.
		byte[] dataSegment = new byte[16];
		System.arraycopy(bytRecv, 3, dataSegment, 0, Math.min(nLength - 4, dataSegment.length));

		// The command byte selects the decoder; fingerprint and X1000 codes go to their command
		// singletons with the same payload.
		switch (bytRecv[2]) {
			case (byte) 0x80:
			case (byte) 0x81:
			case (byte) 0x82:
			case (byte) 0x83:
			case (byte) 0x84:
			case 0x54:
			case 0x6F:
			case 0x75:
			case 0x76:
			case 0x78:
				FingerprintCommand.getInstance().dispatchResponse(bytRecv[2], dataSegment, listener);
				break;
			case 0x31: // Set MQTT password
				listener.onSetMqttPasswordResponse();
				break;
			case 0x32: // Set MQTT domain
				listener.onSetMqttDomainResponse();
				break;
			case 0x41: // Set time
				listener.onSetTimeResponse();
				break;
			case 0x42: // Get time
				Calendar calendar = Calendar.getInstance();
				// Payload holds six BCD bytes: year since 2000, month, day, hour, minute, second.
				// Month is lowered by one because Calendar months start at 0. For example, 24 03
				// 15 gives 2024, MARCH, 15.
				calendar.set(
						bcdToInt(dataSegment[0]) + 2000,
						bcdToInt(dataSegment[1]) - 1,
						bcdToInt(dataSegment[2]),
						bcdToInt(dataSegment[3]),
						bcdToInt(dataSegment[4]),
						bcdToInt(dataSegment[5])
				);
				listener.onGetTimeResponse(calendar);
				break;
			case 0x44: // Read the record count
				// Little-endian 16-bit value: bytes 10 02 give 0x0210 = 528.
				listener.onReadRecordCountResponse((dataSegment[0] & 0xff) + ((dataSegment[1] & 0xff) << 8));
				break;
			case 0x45: // Read record
				// Two little-endian 32-bit fields; the top two bytes are masked as long, so values
				// above 0x7FFFFFFF stay positive.
				long recordId = (dataSegment[0] & 0xff) +
						((dataSegment[1] & 0xff) << 8) +
						((dataSegment[2] & 0xffL) << 16) +
						((dataSegment[3] & 0xffL) << 24);
				long cardId = (dataSegment[4] & 0xff) +
						((dataSegment[5] & 0xff) << 8) +
						((dataSegment[6] & 0xffL) << 16) +
						((dataSegment[7] & 0xffL) << 24);
				// A zero high nibble of byte 8 maps to way 4, anything else to 1; a nonzero low
				// nibble means success. For example, 0x01 gives way 4 and success.
				int verifyWay = ((dataSegment[8] & 0xf0) >> 4) == 0 ? 4 : 1;
				boolean isSuccess = (dataSegment[8] & 0xf) > 0;
				listener.onReadRecordResponse(recordId, cardId, verifyWay, isSuccess);
				break;
			case 0x46: // Set the read record count
				listener.onSetReadRecordCountResponse();
				break;
			case 0x47: // Add record
				// The status is the second payload byte, compared signed, so 0x80–0xFF count as
				// failure.
				listener.onAddRecordResponse(dataSegment[1] > 0);
				break;
			case 0x48: // Delete record
				listener.onDelRecordResponse(dataSegment[1] > 0);
				break;
			case 0x4B: // Get the read record count
				listener.onGetReadRecordCountResponse((dataSegment[0] & 0xff) + ((dataSegment[1] & 0xff) << 8));
				break;
			case 0x4C: // Set configuration
				listener.onSetConfigResponse(dataSegment[0] > 0);
				break;

			case 0x59:
				FingerprintCommand.getInstance().dispatchResponse(bytRecv[2], dataSegment, listener);
				break;
			case 0x5A:
				FingerprintCommand.getInstance().dispatchResponse(bytRecv[2], dataSegment, listener);
				break;
			case 0x50:
				// Any payload of at least one byte (nLength above 4) counts as verified.
				String qrCode = new String(dataSegment, 0, Math.min(nLength - 4, dataSegment.length));
				listener.onVerifyResponse(qrCode.length() > 0);
				return;
			case 0x51: // Open door
				// Two 16-bit and two 32-bit little-endian fields at payload offsets 0, 2, 4 and 8.
				listener.onOpenDoorResponse(
						(dataSegment[0] & 0xff) + ((dataSegment[1] & 0xff) << 8),
						(dataSegment[2] & 0xff) + ((dataSegment[3] & 0xff) << 8),
						(dataSegment[4] & 0xff) + ((dataSegment[5] & 0xff) << 8) + ((dataSegment[6] & 0xffL) << 16) + ((dataSegment[7] & 0xffL) << 24),
						(dataSegment[8] & 0xff) + ((dataSegment[9] & 0xff) << 8) + ((dataSegment[10] & 0xffL) << 16) + ((dataSegment[11] & 0xffL) << 24)
				);
				break;
			case 0x66: // X1000
				X1000Command.getInstance().dispatchResponse(bytRecv[2], dataSegment, listener);
				break;
			/****************Write serial number****************/
			case 0x52:
				// Formats the first six payload bytes as 12 uppercase hex digits.
				String sSerialNo = "";
				for (int i = 0; i < 6; i++) {
					sSerialNo += String.format("%02X", dataSegment[i]);
				}
				listener.onWriteSerialResponse(sSerialNo);
				break;
			/****************Write key****************/
			case 0x4D:
				listener.onWriteKeyResponse(bytRecv[3]);
				break;
			/****************Binding****************/
			case 0x53:
				listener.onBindResponse(bytRecv[3]);
				break;
			case 0x55:
				listener.onUnbindResponse(bytRecv[3]);
				break;
			case 0x56:
				// Any status other than 0xFF counts as bound.
				listener.onGetBindStateResponse(bytRecv[3] != (byte) 0xFF);
				break;
			// 协商凭证
			case 0x4f:
				// The credential is payload bytes 3–6 as eight hex digits. Byte 13 splits into
				// nibbles, so 0x21 gives 2 and 1. The whole 16-byte buffer is passed along too.
				String sCredential = String.format("%02X%02X%02X%02X",
						dataSegment[3], dataSegment[4], dataSegment[5], dataSegment[6]);
				listener.onSendRandResponse(dataSegment, sCredential, (dataSegment[13] & 0xff) >> 4, dataSegment[13] & 0xf);
				break;
			// 获取版本号
			case 0x37:
				listener.onGetVersionResponse(dataSegment[0]);
				break;
			case (byte) 0x90:
			case (byte) 0x91:
				FingerprintCommand.getInstance().dispatchResponse(bytRecv[2], dataSegment, listener);
				break;
			case 0x61:
				listener.onSetWifiSSIDResponse();
				break;
			case 0x62:
				listener.onSetWifiPasswordResponse();
				break;
			case 0x36:
				// 32-bit little-endian value starting at payload byte 1; byte 0 is skipped.
				listener.onReadAddResponse((dataSegment[1] & 0xff) + ((dataSegment[2] & 0xff) << 8)
						+ ((dataSegment[3] & 0xffL) << 16) + ((dataSegment[4] & 0xffL) << 24));
				break;
			case 0x39:
				listener.onReadDelResponse((dataSegment[1] & 0xff) + ((dataSegment[2] & 0xff) << 8)
						+ ((dataSegment[3] & 0xffL) << 16) + ((dataSegment[4] & 0xffL) << 24));
				break;
			case 0x38:
				listener.onDelFileResponse();
				break;
			case 0x35:
				listener.onReceiveCardResponse((dataSegment[0] & 0xff) + ((dataSegment[1] & 0xff) << 8)
						+ ((dataSegment[2] & 0xffL) << 16) + ((dataSegment[3] & 0xffL) << 24));
				break;
			case 0x34:
				// Only a value of exactly 1 means enabled.
				listener.onEnableBrushCardResponse(dataSegment[0] == 1);
				break;
			case 0x72:
				listener.onSetQRCodeDomainResponse();
				break;
			default:
				// Unknown commands hand the raw frame to onError.
				listener.onError(bytRecv);
				break;
		}
	}

	/**
	 * Always destroys the previous transport first, then builds a new one under the class lock.
	 * The transport constructor only starts connecting; the outcome arrives later through
	 * notifyConnectState. A null device reports disconnected at once.
	 */
	public void connect() {
		disconnect();

		synchronized (BluetoothConnection.class) {
			if (device != null) {
				connected = false;
				if (device.getDeviceType() == BluetoothType.BLE) {
					transport = new BleTransport(this);
				} else {
					transport = new ClassicTransport(this);
				}
			} else {
				notifyConnectState(false);
			}
		}
	}

	public void disconnect() {
		dataReceived = false;
		connected = false;

		// Once cleared, readRssi does nothing and sendData returns false until the next connect.
		// No onConnectStateChanged is sent from here.
		if (transport != null) {
			transport.onDestroy();
			transport = null;
		}
	}

	public BluetoothListener getListener() {
		return listener;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isDataReceived() {
		return dataReceived;
	}

	public void readRssi() {
		if (transport != null) {
			transport.readRssi();
		}
	}

	public boolean sendData(byte[] bytData) {
		StringBuilder sHex = new StringBuilder();

		// Only the frame head (start, length, command) is logged; the payload may carry a password or key.
		for (int i = 0; i < Math.min(3, bytData.length); i++) {
			sHex.append(String.format("%02X", bytData[i]));
		}
		Log.e("bluetooth", "send:" + sHex.toString());
		// Cleared on each send, so isDataReceived tells whether any frame arrived since the last
		// send.
		dataReceived = false;
		if (transport != null) {
			// The result says whether the transport accepted the write, not whether the device
			// answered.
			return transport.sendData(bytData);
		}
		return false;
	}

	public void setListener(BluetoothListener listener) {
		this.listener = listener;
	}
}
