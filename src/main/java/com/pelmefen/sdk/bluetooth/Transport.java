/*
 * Contract BluetoothConnection uses for both link types; connect creates a new transport each
 * time.
 */
package com.pelmefen.sdk.bluetooth;

interface Transport {
	void onDestroy();

	void readRssi();

	boolean sendData(byte[] bytData);
}
