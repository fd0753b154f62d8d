/*
 * Drives the challenge exchange on a connected link. With autoVerify it sends a random-challenge
 * command on connect, answers the device's reply with a verify command built from the builder's
 * key, and reports the outcome. Auto-mode failures go to onStatus with codes 0 (challenge not
 * sent), 1 (disconnected), 2 (verify command failed), 3 (rejected) and 4 (timeout, from
 * VerifyTimeoutTask); in manual mode they go to onVerifyFinished.
 */
package com.pelmefen.sdk.bluetooth;

import android.os.Handler;
import android.os.Looper;

public abstract class BluetoothVerifier extends BluetoothListener {
	protected CommandBuilder commands;
	protected BluetoothConnection link;
	
	
	boolean responded = false;
	boolean autoVerify = false;
	private boolean verified = false;
	
	public BluetoothVerifier(CommandBuilder commands, BluetoothConnection link, boolean autoVerify) {
		this.commands = commands;
		this.link = link;
		this.autoVerify = autoVerify;
	}
	
	protected abstract void onStatus(int status);
	protected abstract void onReady();
	protected abstract void onDeviceFound(String deviceName, boolean canConnect, DeviceType deviceType);
	
	protected void onVerifyFinished(boolean success) {
		
	}
	
	public boolean isAutoVerify() {
		return autoVerify;
	}
	
	public boolean isVerified() {
		return verified;
	}
	
	@Override
	public void onConnectStateChanged(boolean connected) {
		if (connected) {
			// Manual mode reports readiness at once, and the exchange starts only when the caller
			// sends the challenge itself, e.g. via BluetoothSession.verify.
			if (!autoVerify) {
				onReady();
			} else {
				if (!link.sendData(commands.sendRandCommand())) {
					onStatus(0);
				}
			}
		} else {
			onStatus(1);
		}
	}
	
	@Override
	public void onSendRandResponse(byte[] rand, String deviceName,
			int canConnect, int deviceType) {
		// Cleared on each challenge reply, so the 2000 ms VerifyTimeoutTask reports only if no
		// verify response arrives afterwards.
		responded = false;
		
		onDeviceFound(deviceName, canConnect==1, new DeviceType(deviceType));
		
		try {
			this.link.sendData(commands.verifyCommand(rand, commands.getKey()));
			
			// time out if no verify response arrives within 2 seconds
			new Handler(Looper.getMainLooper()).postDelayed(new VerifyTimeoutTask(this), 2000);
		} catch (Exception e) {
			e.printStackTrace();
			if (autoVerify) {
				onStatus(2);
			} else {
				onVerifyFinished(false);
			}
		}
	}
	
	@Override
	public void onVerifyResponse(boolean success) {
		responded = true;
		
		this.verified = success;
		if (success) {
			if (autoVerify) {
				onReady();
			}else{
				onVerifyFinished(true);
			}
		} else {
			if (autoVerify) {
				onStatus(3);
			}else{
				onVerifyFinished(false);
			}
		}
	}
}
