/*
 * Parses its reply as a plain JsonBean; RequestCallback passes both outcomes on.
 */
package com.pelmefen.sdk.net;

class UpdateDeviceNameCallback extends RequestCallback<JsonBean> {
	UpdateDeviceNameCallback(SDKRequest request) {
		super(request);
	}
}
