/*
 * Finishes BLE setup on the main looper after the receiver posts message 1. It scans the
 * discovered services for one fixed service UUID, enables notification on one characteristic and
 * reports connected only if the write characteristic exists. Any other message, or no matching
 * service, reports disconnected. A match without the write characteristic returns without
 * reporting either state.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

class BleHandler extends Handler {
	final BleTransport owner;

	BleHandler(BleTransport owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			synchronized (BluetoothConnection.class) {
				// A repeated message 1 after a successful setup changes nothing.
				if (owner.owner.connected) {
					return;
				}

				for (BluetoothGattService service : owner.service.getSupportedGattServices()) {
					if (service.getUuid().toString().equals("49535343-fe7d-4ae5-8fa9-9fafd205e455")) {
						owner.notifyCharacteristic = service.getCharacteristic(UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616"));
						owner.writeCharacteristic = service.getCharacteristic(UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3"));

						if (owner.notifyCharacteristic != null) {
							owner.service.setCharacteristicNotification(owner.notifyCharacteristic, true);
						}
						if (owner.writeCharacteristic != null) {
							owner.owner.notifyConnectState(true);
						}
						return;
					}
				}
			}
		}
		synchronized (BluetoothConnection.class) {
			owner.owner.notifyConnectState(false);
		}
	}
}
