package com.pelmefen.sdk.bluetooth;

/**
 * Standard GATT attribute UUIDs used by BluetoothBLEService.
 */
class GattUuids {
	static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
	static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
