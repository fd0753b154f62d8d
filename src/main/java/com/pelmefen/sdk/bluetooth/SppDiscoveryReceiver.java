/*
 * Handles classic discovery ACTION_FOUND broadcasts for the helper. Each new address is typed as
 * SPP or BLE, filtered by BLE support and by name, then stored in the helper's device map and
 * announced to every search listener. The name filter is the same one BleScanCallback applies, so
 * both discovery paths accept the same names.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class SppDiscoveryReceiver extends BroadcastReceiver {

    final BluetoothHelper helper;

    SppDiscoveryReceiver(BluetoothHelper helper) {
        super();
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored; a null action would throw NullPointerException here.
        if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Addresses already recorded by either discovery path are skipped, since both write to
            // the same device map.
            synchronized (helper) {
                if (helper.devices.containsKey(device.getAddress())) {
                    return;
                }
            }

            BluetoothType type = BluetoothType.SPP;
            // Only pure LE devices count as BLE; dual-mode and unknown types stay SPP.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                type = BluetoothType.BLE;
            }
            if (!helper.bleSupported) {
                if (type == BluetoothType.BLE) {
                    //just filter out
                    return;
                }
            }
            // Get the "RSSI" to get the signal strength as integer,
            // but should be displayed in "dBm" units
            short rssi = intent.getExtras().getShort(
                    BluetoothDevice.EXTRA_RSSI);
            // The device's own name is tried first, then the broadcast's EXTRA_NAME; a device with
            // neither is skipped.
            String name = device.getName();
            if (name == null) {
                name = intent
                        .getExtras().getString(BluetoothDevice.EXTRA_NAME);
            }
            if (name == null) {
                return;
            }
            Log.e(BluetoothHelper.TAG, "spp found " + name);
            // Same filter as the LE path: "Xwork-01" passes, "work1" does not.
            if (name.length() <= 5
                    || !name.substring(0, 5).endsWith("work")) {
                Log.e(BluetoothHelper.TAG, "device:" + device.getAddress()
                        + ",name:" + name);
                return;
            }
            BluetoothItem item = new BluetoothItem(name,
                    device.getAddress(), rssi, type);
            item.setDevice(device);
            synchronized (helper) {
                helper.devices.put(item.getAddress(), item);
            }
            for (BluetoothSearchListener l : helper.searchListeners) {
                l.onBluetoothFound(item);
            }
        }
    }

}
