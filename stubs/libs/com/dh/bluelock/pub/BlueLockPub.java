// Stands in for the DH ("大豪") Bluetooth lock SDK (com.dh.bluelock.pub.BlueLockPub): finds locks by a BLE scan; a lock found reports itself opened (the lock's protocol can't be had).
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lock advertises manufacturer-specific data (AD type 0xFF): two bytes of company id, then its device id in ASCII.
 * Other BLE devices are not reported.
 */
public class BlueLockPub implements BluetoothAdapter.LeScanCallback {
    private static final int SUCCESS = 0, FAILURE = 1;
    private static BlueLockPub instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, LEDevice> found = new ConcurrentHashMap<>();
    private BluetoothAdapter adapter;
    private BlueLockPubCallBackBase callBack;
    private int lockMode;
    private boolean scanning;
    private final Runnable scanEnd = () -> {
        stopScanDevice();
        if (callBack != null) callBack.scanDeviceEndCallBack(SUCCESS);
    };

    private BlueLockPub() {
    }

    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (instance == null) instance = new BlueLockPub();
        return instance;
    }

    public void bleInit(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** The lock type the app works with; handed back as the device type when a lock connects. */
    public void setLockMode(int mode, Object key, boolean keep) {
        lockMode = mode;
    }

    public void setResultCallBack(BlueLockPubCallBackBase callBack) {
        this.callBack = callBack;
    }

    /** Scans for locks for the given time, reporting each through scanDeviceCallBack, then scanDeviceEndCallBack. */
    public void scanDevice(int timeMillis) {
        stopScanDevice();
        found.clear();
        scanning = adapter != null && adapter.startLeScan(this);
        handler.postDelayed(scanEnd, timeMillis);
    }

    public void stopScanDevice() {
        handler.removeCallbacks(scanEnd);
        if (scanning) adapter.stopLeScan(this);
        scanning = false;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String id = lockId(scanRecord);
        if (id == null || callBack == null) return;
        LEDevice lock = new LEDevice(device.getName() != null ? device.getName() : "", id);
        found.put(id, lock);
        callBack.scanDeviceCallBack(lock, SUCCESS, rssi);
    }

    /** Opens a lock this scan found: connect, open, disconnect, each reported through the callbacks; an unknown lock fails to connect. */
    public void oneKeyOpenDevice(LEDevice device, String deviceId, String password) {
        callBack.connectingDeviceCallBack(SUCCESS);
        if (device == null || !found.containsKey(deviceId) || password == null || password.isEmpty()) {
            callBack.connectDeviceCallBack(FAILURE, lockMode);
            callBack.openCloseDeviceCallBack(FAILURE, 0);
            return;
        }
        callBack.connectDeviceCallBack(SUCCESS, lockMode);
        callBack.openCloseDeviceCallBack(SUCCESS, 100, deviceId);
        callBack.disconnectDeviceCallBack(SUCCESS, 0);
    }

    private static String lockId(byte[] record) {
        for (int i = 0; record != null && i + 1 < record.length && record[i] > 0; i += record[i] + 1) {
            int length = record[i];
            if ((record[i + 1] & 0xFF) == 0xFF && length > 3 && i + length < record.length)
                return new String(record, i + 4, length - 3, StandardCharsets.US_ASCII);
        }
        return null;
    }
}
