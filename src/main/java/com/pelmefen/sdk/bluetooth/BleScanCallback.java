/*
 * Handles legacy LE scan results. It names each newly seen address and filters it by that name,
 * and if accepted it stores the device in the helper's device map and announces it to every search
 * listener.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {

	final BluetoothHelper helper;
	
	BleScanCallback(BluetoothHelper helper) {
		this.helper = helper;
	}
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		// Addresses already in the map are ignored, so repeated advertisements of one device
		// report it only once.
		synchronized (helper) {
			if (helper.devices.containsKey(device.getAddress())) {
				return;
			}
		}
		String name = device.getName();
		if (name == null) {
			name = helper.parseScanRecord(scanRecord).getName();
		}
		if (name == null) {
			// we can't get device name, so we can't decide whether this is
			// a valid work equipment, so ignore it.
			return;
		}
		Log.e(BluetoothHelper.TAG, "ble found "+name);
		// Accepts names longer than five characters whose characters at indexes 1 to 4 are "work":
		// "Xwork-01" passes, "work1" (length 5) and "workAB" fail.
		if (name.length()<=5 || !name.substring(0, 5).endsWith("work")) {
			Log.e(BluetoothHelper.TAG, "device:"+device.getAddress()+",name:"+name);
			return;
		}
		BluetoothItem item = new BluetoothItem(name, device.getAddress(), rssi, BluetoothType.BLE);
		item.setDevice(device);
		synchronized (helper) {
			helper.devices.put(item.getAddress(), item);
		}
		for (BluetoothSearchListener l : helper.searchListeners) {
			l.onBluetoothFound(item);
		}
		
	}

}
