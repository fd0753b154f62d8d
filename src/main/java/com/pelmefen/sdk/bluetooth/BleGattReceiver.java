/*
 * Turns GATT broadcasts from BluetoothBLEService into calls on BleTransport and its connection. A
 * connect triggers an RSSI read, a disconnect reports the lost link, and service discovery
 * schedules BleHandler message 1 after 300 ms. Both data actions feed the same frame parser. Other
 * actions in BleTransport's filter are ignored.
 */
package com.pelmefen.sdk.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BleGattReceiver extends BroadcastReceiver {
	final BleTransport owner;

	BleGattReceiver(BleTransport owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.pelmefen.bluetooth.ACTION_GATT_CONNECTED".equals(action)) {
			owner.service.readRssi();
		} else if ("com.pelmefen.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
			// Takes the same class-wide lock as connect and both handlers, so connection-state
			// changes run one at a time.
			synchronized (BluetoothConnection.class) {
				owner.owner.notifyConnectState(false);
			}
		} else if ("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			owner.handler.sendEmptyMessageDelayed(1, 300);
		} else if ("com.pelmefen.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
			byte[] bytRecv = intent.getByteArrayExtra("com.pelmefen.bluetooth.EXTRA_DATA");
			owner.owner.handleReceived(bytRecv);
		} else if ("com.pelmefen.bluetooth.ACTION_DATA_NOTIFY".equals(action)) {
			byte[] bytRecv = intent.getByteArrayExtra("com.pelmefen.bluetooth.EXTRA_DATA");
			owner.owner.handleReceived(bytRecv);
		} else if ("com.pelmefen.bluetooth.ACTION_REMOTE_RSSI_READ".equals(action)) {
			// A missing extra reports RSSI 0.
			owner.owner.notifyRssi(intent.getIntExtra("com.pelmefen.bluetooth.EXTRA_DATA", 0));
		}
	}
}
