package com.belrotia.main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belrotia.action.Action;
import com.belrotia.callback.ConnectCallback;
import com.belrotia.callback.OnReceiverCallback;
import com.belrotia.callback.OnWriteCallback;
import com.belrotia.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 门禁的GATT传输层: 连接(超时), 发现服务, 打开通知, 分包写入, 接收通知, 断开.
 * 所有回调都在主线程; 连接成功/链路断开时发本地广播 ACTION_BLE_CONNECTED / ACTION_BLE_DIS_CONNECTED.
 */
public class BleController {

    /** 门禁的服务, 写入特征(手机->门禁)和通知特征(门禁->手机) */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int DEFAULT_CONNECT_TIMEOUT = 10000;

    private static BleController mInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, OnReceiverCallback> mReceivers = new HashMap<>();
    private final Runnable mConnectTimeout = this::onConnFailed;
    private Context mContext;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private ConnectCallback mConnectCallback;
    private OnWriteCallback mWriteCallback;
    private boolean mConnected;

    public static synchronized BleController getInstance() {
        if (mInstance == null) {
            mInstance = new BleController();
        }
        return mInstance;
    }

    public BleController init(Context context) {
        mContext = context.getApplicationContext();
        return this;
    }

    /**
     * @param connectionTimeOut 毫秒, 0为默认10秒
     */
    public void connect(int connectionTimeOut, String macAddress, ConnectCallback connectCallback) {
        closeBleConn();
        mConnectCallback = connectCallback;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mContext == null || adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            onConnFailed();
            return;
        }
        mHandler.postDelayed(mConnectTimeout, connectionTimeOut > 0 ? connectionTimeOut : DEFAULT_CONNECT_TIMEOUT);
        mGatt = adapter.getRemoteDevice(macAddress).connectGatt(mContext, false, mGattCallback);
    }

    /**
     * 写入一包数据, 门禁确认后在主线程回调一次 onSuccess
     */
    public void writeBuffer(byte[] buffer, OnWriteCallback writeCallback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int failed = adapter == null || !adapter.isEnabled() ? OnWriteCallback.FAILED_BLUETOOTH_DISABLE
                : mGatt == null || !mConnected ? OnWriteCallback.FAILED_INVALID_SERVICE
                : mWriteCharacteristic == null ? OnWriteCallback.FAILED_INVALID_CHARACTER : 0;
        if (failed == 0) {
            mWriteCallback = writeCallback;
            mWriteCharacteristic.setValue(buffer);
            if (mGatt.writeCharacteristic(mWriteCharacteristic)) {
                return;
            }
            mWriteCallback = null;
            failed = OnWriteCallback.FAILED_OPERATION;
        }
        final int code = failed;
        mHandler.post(() -> writeCallback.onFailed(code));
    }

    public void registReciveListener(String key, OnReceiverCallback onReceiverCallback) {
        mReceivers.put(key, onReceiverCallback);
    }

    /**
     * 主动断开: 不发 ACTION_BLE_DIS_CONNECTED (调用方自己发)
     */
    public void closeBleConn() {
        mHandler.removeCallbacks(mConnectTimeout);
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mConnected = false;
        mWriteCharacteristic = null;
        mWriteCallback = null;
        mConnectCallback = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private void onConnFailed() {
        ConnectCallback callback = mConnectCallback;
        closeBleConn();
        if (callback != null) {
            callback.onConnFailed();
        }
    }

    private void onServices(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        mWriteCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || notify == null || mWriteCharacteristic == null
                || !gatt.setCharacteristicNotification(notify, true)) {
            onConnFailed();
            return;
        }
        BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
        if (descriptor == null) {
            onReady();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            onConnFailed();
        }
    }

    private void onReady() {
        mHandler.removeCallbacks(mConnectTimeout);
        mConnected = true;
        Utils.sendBroadcast(mContext, new Intent(Action.ACTION_BLE_CONNECTED));
        ConnectCallback callback = mConnectCallback;
        mConnectCallback = null;
        if (callback != null) {
            callback.onConnSuccess();
        }
    }

    private void onLinkLost() {
        closeBleConn();
        Utils.sendBroadcast(mContext, new Intent(Action.ACTION_BLE_DIS_CONNECTED));
    }

    private void onWritten(int status) {
        OnWriteCallback callback = mWriteCallback;
        mWriteCallback = null;
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess();
        } else {
            callback.onFailed(OnWriteCallback.FAILED_OPERATION);
        }
    }

    private void onNotify(byte[] value) {
        for (OnReceiverCallback callback : new ArrayList<>(mReceivers.values())) {
            callback.onRecive(value);
        }
    }

    /** GATT回调在binder线程, 一律转到主线程并丢弃已关闭连接的事件 */
    private void onMain(BluetoothGatt gatt, Runnable runnable) {
        mHandler.post(() -> {
            if (gatt == mGatt) {
                runnable.run();
            }
        });
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            onMain(gatt, () -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) {
                        onConnFailed();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    if (mConnected) {
                        onLinkLost();
                    } else {
                        onConnFailed();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            onMain(gatt, () -> onServices(gatt, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onMain(gatt, () -> {
                if (mConnected) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onReady();
                } else {
                    onConnFailed();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onMain(gatt, () -> onWritten(status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            onCharacteristicChanged(gatt, characteristic, value == null ? new byte[0] : value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] copy = value.clone();
            onMain(gatt, () -> onNotify(copy));
        }
    };
}
