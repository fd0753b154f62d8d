/*
 * Lets a listener receive each scan result passed on and a notice when searching ends.
 */
package com.belrotia.callback;

import android.bluetooth.BluetoothDevice;

public interface ScanCallback {

    /**
     * 扫描成功后的结果返回
     */
    void onScanning(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * 搜索结束
     */
    void onSuccess();
}
