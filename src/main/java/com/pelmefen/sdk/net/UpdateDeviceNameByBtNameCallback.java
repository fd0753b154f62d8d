/*
 * Names JsonBean as the reply type, so RequestCallback forwards a plain bean.
 */
package com.pelmefen.sdk.net;

class UpdateDeviceNameByBtNameCallback extends RequestCallback<JsonBean> {
	UpdateDeviceNameByBtNameCallback(SDKRequest request) {
		super(request);
	}
}
