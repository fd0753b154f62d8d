/*
 * Shared base for Bluetooth command packets: static helpers return new byte arrays filled with one
 * value, and subclasses dispatch parsed responses to a listener.
 */
package com.pelmefen.sdk.bluetooth;

/**
 * 蓝牙指令字节解析和封装
 */
public abstract class CommandBase {
	protected static byte fillByte;
	protected byte command;

	/**
	 * Every byte starts as 0xFF, the same result as newFilledPacket(length, 0xFF).
	 */
	protected static byte[] newPacket(int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) 0xFF;
		}
		return bytes;
	}

	protected static byte[] newFilledPacket(int length, int filledByte) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) filledByte;
		}
		return bytes;
	}

	protected abstract void dispatchResponse(byte cmd, byte[] data,
			BluetoothListener listener);

}
