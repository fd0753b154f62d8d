/*
 * BLE implementation of Transport for one BluetoothConnection. The constructor binds
 * BluetoothBLEService and registers BleGattReceiver on the local broadcast bus.
 * BleServiceConnection then connects, the receiver reacts to GATT events, and BleHandler picks the
 * characteristics that sendData writes to. service and both characteristics stay null until those
 * callbacks run, so before then readRssi does nothing and sendData returns false.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class BleTransport implements Transport {
	/**
	 * Set by the first onDestroy, so later calls do nothing. This covers a call from
	 * BleServiceConnection after a failed initialize followed by disconnect.
	 */
	private boolean destroyed;

	final BluetoothConnection owner;
	BluetoothBLEService service;

	BluetoothGattCharacteristic notifyCharacteristic, writeCharacteristic;

	Handler handler;

	private BroadcastReceiver gattReceiver;
	private ServiceConnection serviceConnection;

	public BleTransport(BluetoothConnection owner) {
		this.owner = owner;
		destroyed = false;

		serviceConnection = new BleServiceConnection(this);
		gattReceiver = new BleGattReceiver(this);
		handler = new BleHandler(this, owner.context.getMainLooper());

		Intent gattServiceIntent = new Intent(owner.context, BluetoothBLEService.class);
		owner.context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		LocalBroadcastManager.getInstance(owner.context).registerReceiver(gattReceiver, createIntentFilter());
	}

	private IntentFilter createIntentFilter() {
		// BleGattReceiver acts on only some of these actions; the rest are delivered and ignored.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_CONNECTING");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_DISCONNECTING");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVERYING");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVER_TIMEOUT");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_NOTIFY_CHARC_WRITABLE");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_NOTIFY_CHARC_NOTWRITABLE");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_DATA_WROTE");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_DATA_NOTIFY");
		intentFilter.addAction("com.pelmefen.bluetooth.ACTION_REMOTE_RSSI_READ");
		return intentFilter;
	}

	@Override
	public void onDestroy() {
		if (destroyed) {
			return;
		}
		destroyed = true;

		// The first step that throws skips the remaining steps, and its exception is dropped.
		try {
			// Drops any pending service-discovery message, so BleHandler cannot report state after
			// teardown.
			handler.removeCallbacksAndMessages(null);
			LocalBroadcastManager.getInstance(owner.context).unregisterReceiver(gattReceiver);
			owner.context.unbindService(serviceConnection);
			if (service != null) {
				service.close();
				service = null;
			}
		} catch (Exception ignored) {}
	}

	@Override
	public void readRssi() {
		if (service != null) {
			service.readRssi();
		}
	}

	@Override
	public boolean sendData(byte[] bytData) {
		if (writeCharacteristic != null) {
			if (!service.writeCharacteristic(writeCharacteristic, bytData)) {
				return false;
			}
			return true;
		}
		return false;
	}
}
