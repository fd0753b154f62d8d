/*
 * Fixes JsonBean as the parsed reply; forwarding is all inherited from RequestCallback.
 */
package com.pelmefen.sdk.net;

class UploadDeviceRecordCallback extends RequestCallback<JsonBean> {
	UploadDeviceRecordCallback(SDKRequest request) {
		super(request);
	}
}
