/*
 * Binds the reply to JsonBean; errors and successes reach the request's callback unchanged.
 */
package com.pelmefen.sdk.net;

class UploadDeviceRecordByBtNameCallback extends RequestCallback<JsonBean> {
	UploadDeviceRecordByBtNameCallback(SDKRequest request) {
		super(request);
	}
}
