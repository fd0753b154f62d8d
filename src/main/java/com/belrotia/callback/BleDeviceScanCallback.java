/*
 * Filters BLE scan results by the device's advertised name and forwards each match, with its
 * signal strength and raw scan record, to a ScanCallback.
 */
package com.belrotia.callback;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备搜索监听类
 */
public class BleDeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    private ScanCallback mScanCallback;//扫描结果回调

    public BleDeviceScanCallback(ScanCallback scanCallback) {
        mScanCallback = scanCallback;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // getName() is called twice here. Devices with no name, or with a name lacking the
        // substring, are dropped silently, as is every result when no callback was given.
        if (mScanCallback != null && device.getName() != null && device.getName().contains("LinLiLinWai")) {
            mScanCallback.onScanning(device, rssi, scanRecord);
        }
    }
}
