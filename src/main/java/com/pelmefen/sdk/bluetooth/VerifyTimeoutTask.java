/*
 * Posted on the main looper 2000 ms after a verify command is sent. If no verify response has
 * arrived by then, it reports status 4 in auto mode or a failed verification otherwise.
 */
package com.pelmefen.sdk.bluetooth;

class VerifyTimeoutTask implements Runnable {

	final BluetoothVerifier owner;
	
	VerifyTimeoutTask(BluetoothVerifier owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.responded) {
			if (owner.autoVerify) {
				owner.onStatus(4);
			} else {
				owner.onVerifyFinished(false);
			}
		}
	}
}
