/*
 * Gives a caller holding this binder direct access to the BluetoothBLEService it wraps.
 */
package com.pelmefen.sdk.bluetooth;

import android.os.Binder;

public class LocalBinder extends Binder {

	final BluetoothBLEService service;
	
	public LocalBinder(BluetoothBLEService service) {
		this.service = service;
	}
	
	public BluetoothBLEService getService() {
		return service;
	}
}
