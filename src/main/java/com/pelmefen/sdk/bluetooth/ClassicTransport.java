/*
 * Classic Bluetooth Transport. The constructor starts a ClassicService connect that posts its
 * state and data to ClassicHandler. sendData returns true once a write is issued, and readRssi
 * does nothing.
 */
package com.pelmefen.sdk.bluetooth;

import android.os.Handler;

class ClassicTransport implements Transport {
	final BluetoothConnection owner;

	private Handler handler;
	private ClassicService classicService;

	public ClassicTransport(BluetoothConnection owner) {
		this.owner = owner;
		handler = new ClassicHandler(this, owner.context.getMainLooper());

		classicService = new ClassicService(owner.context, handler);
		classicService.connect(owner.device.getDevice());
	}

	@Override
	public void onDestroy() {
		classicService.stop();
	}

	@Override
	public void readRssi() {
	}

	@Override
	public boolean sendData(byte[] bytData) {
		// state 3: connected
		if (classicService.getState() == 3) {
			classicService.write(bytData);
			return true;
		}
		return false;
	}
}
