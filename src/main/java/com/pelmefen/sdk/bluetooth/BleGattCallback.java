/*
 * Receives GATT events from the Bluetooth stack and turns them into local broadcasts sent through
 * the owning BluetoothBLEService, while waking threads that wait on the service's characteristic
 * and descriptor locks. A successful connection starts service discovery together with a
 * five-second Timer. A successful discovery cancels that timer; otherwise DiscoveryTimeoutTask
 * broadcasts a timeout. The write and notification callbacks set the service's written flags
 * before notifying the matching lock, so a thread that wakes sees the flag already set.
 */
package com.pelmefen.sdk.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Timer;

class BleGattCallback extends BluetoothGattCallback {

    /**
     * Pending discovery timeout, or null when none is scheduled; DiscoveryTimeoutTask also clears
     * it when it fires.
     */
    Timer discoveryTimer;
	final BluetoothBLEService service;
	
	BleGattCallback(BluetoothBLEService service) {
		this.service = service;
	}
	
	/**
	 * Does nothing when no timeout is pending, so it may be called after the timer has already
	 * fired.
	 */
	void cancelDiscoveryTimeout() {
		if (discoveryTimer != null) {
			discoveryTimer.cancel();
			discoveryTimer = null;
		}
	}
	
	/**
	 * Any earlier timer is cancelled first, so a repeated connection restarts the full 5000 ms
	 * window instead of leaving two timers running.
	 */
	void startDiscoveryTimeout() {
		if (discoveryTimer != null) {
			discoveryTimer.cancel();
			discoveryTimer = null;
		}
		
		if (discoveryTimer == null) {
			discoveryTimer = new Timer();
			discoveryTimer.schedule(new DiscoveryTimeoutTask(this), 5000);
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		service.broadcastCharacteristic("com.pelmefen.bluetooth.ACTION_DATA_NOTIFY", characteristic);
		// Every notification also releases a waiting writer; the flag is set before notify so the
		// woken thread sees the write as done.
		service.characteristicWritten = true;
		synchronized (service.characteristicLock) {
			service.characteristicLock.notify();
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.i(BluetoothBLEService.TAG, "onCharacteristicRead:" + status);
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastCharacteristic("com.pelmefen.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.i(BluetoothBLEService.TAG, "onCharacteristicWrite:" + status);
		super.onCharacteristicWrite(gatt, characteristic, status);
		final Intent intent = new Intent("com.pelmefen.bluetooth.ACTION_DATA_WROTE");
		// Only success and the two not-permitted statuses produce a broadcast; any other status is
		// only logged.
		switch (status) {
		case BluetoothGatt.GATT_SUCCESS:
			intent.putExtra("com.pelmefen.bluetooth.EXTRA_DATA", "SUCCESS: " + status);
			LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
			break;
		case BluetoothGatt.GATT_READ_NOT_PERMITTED:
		case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
			intent.putExtra("com.pelmefen.bluetooth.EXTRA_DATA", "WRITE_NOT_PERMITTED: " + status);
			LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
			break;
		}
		
		// Without-response writes release the waiter here, while with-response writes are released
		// by onCharacteristicChanged instead.
		if (!service.withResponse) {
			service.characteristicWritten = true;
			synchronized (service.characteristicLock) {
				service.characteristicLock.notify();
			}
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		// The status argument is not checked; only newState selects the branch.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_CONNECTED");
			Log.i(BluetoothBLEService.TAG, "Connected to GATT server.");
			boolean discoveryStarted = service.gatt.discoverServices();
			Log.i(BluetoothBLEService.TAG, "Attempting to start service discovery:" + discoveryStarted);

			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVERYING");
			// The timer starts even if discoverServices returned false, so a failed start still
			// ends in the timeout broadcast after 5 s.
			startDiscoveryTimeout();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.i(BluetoothBLEService.TAG, "Disconnected from GATT server.");
			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_DISCONNECTED");
		} else if (newState == BluetoothProfile.STATE_CONNECTING) {
			Log.i(BluetoothBLEService.TAG, "STATE_CONNECTING from GATT server.");
			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_CONNECTING");
		} else {
			// Reached for STATE_DISCONNECTING and for any other state value.
			Log.i(BluetoothBLEService.TAG, "STATE_DISCONNECTING from GATT server.");
			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_DISCONNECTING");
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// Set regardless of status, so the waiter on descriptorLock is released even when the
		// descriptor write failed.
		service.descriptorWritten = true;
		synchronized (service.descriptorLock) {
			service.descriptorLock.notify();
		}
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.broadcastInt("com.pelmefen.bluetooth.ACTION_REMOTE_RSSI_READ", rssi);
		}
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		super.onReliableWriteCompleted(gatt, status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// On a failed discovery the timer is left running, so the timeout broadcast still
			// follows.
			cancelDiscoveryTimeout();
			service.broadcast("com.pelmefen.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
		}
		
        Log.w(BluetoothBLEService.TAG, "onServicesDiscovered received: " + status);
	}

}
