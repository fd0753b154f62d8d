/*
 * Stores the bound BluetoothBLEService on BleTransport and starts a GATT connect to the device
 * address. If initialize fails, the whole transport is torn down instead.
 */
package com.pelmefen.sdk.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BleServiceConnection implements ServiceConnection {
	final BleTransport owner;

	BleServiceConnection(BleTransport owner) {
		this.owner = owner;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		owner.service = ((LocalBinder) iBinder).getService();

		if (!owner.service.initialize()) {
			owner.onDestroy();
			return;
		}
		owner.service.connect(owner.owner.device.getAddress());
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		owner.service = null;
	}
}
