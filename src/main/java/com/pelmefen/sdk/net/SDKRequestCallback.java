/*
 * Empty default hooks for each reply type plus an error hook; subclasses override only those they
 * need.
 */
package com.pelmefen.sdk.net;

public abstract class SDKRequestCallback {
	protected void onSuccess(ResponseBean resp) {}
	public void onSuccess(JsonBean resp) {}
	public void onSuccess(DeviceInfo resp) {}
	public void onSuccess(DeviceRecord resp) {}
	public void onError(int errorCode, String errorMessage) {}
}
