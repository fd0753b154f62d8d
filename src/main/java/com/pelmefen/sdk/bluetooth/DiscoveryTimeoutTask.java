/*
 * Runs on the Timer thread 5000 ms after service discovery starts. It stops and clears the owner's
 * timer, so a later startDiscoveryTimeout creates a fresh one, then broadcasts the discovery
 * timeout.
 */
package com.pelmefen.sdk.bluetooth;

import android.util.Log;

import java.util.TimerTask;

class DiscoveryTimeoutTask extends TimerTask {

	final BleGattCallback owner;
	
	DiscoveryTimeoutTask(BleGattCallback owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.discoveryTimer.cancel();
		owner.discoveryTimer = null;
		Log.i(BluetoothBLEService.TAG, "Timeout for getting services");
		owner.service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVER_TIMEOUT");
	}
}
