/*
 * Turns ClassicService messages on the main looper into connection callbacks. Message 2 passes a
 * received byte array to the frame parser; message 1 passes a link state in arg1.
 */
package com.pelmefen.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ClassicHandler extends Handler {
	final ClassicTransport owner;

	ClassicHandler(ClassicTransport owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 2: // data read
				byte[] bytRecv = (byte[]) msg.obj;
				owner.owner.handleReceived(bytRecv);
				break;
			case 1: // state change
				switch (msg.arg1) {
					case 3: // connected
						synchronized (BluetoothConnection.class) {
							// Reports connected only once. The RSSI is the value stored on the
							// device item, not a new reading.
							if (!owner.owner.connected) {
								owner.owner.notifyConnectState(true);
								owner.owner.notifyRssi(owner.owner.device.getRssi());
							}
						}
						break;
					case 0: // disconnected
						synchronized (BluetoothConnection.class) {
							owner.owner.notifyConnectState(false);
						}
						break;
				}
				break;
			default:
				break;
		}
	}
}
