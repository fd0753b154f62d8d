package com.torveza.myBleTest;

import android.bluetooth.BluetoothSocket;

/**
 * Outcomes of a Bluetooth connection attempt; only success carries the BluetoothSocket.
 */
public interface BluetoothConnectCallback {
    /**
     * 连接失败,断开连接
     *
     * @param message
     */
    void connectFailed(String message);

    /**
     * 连接成功
     *
     * @param socket
     */
    void connectSuccess(BluetoothSocket socket);

    /**
     * 取消连接
     */
    void connectCancel();
}
