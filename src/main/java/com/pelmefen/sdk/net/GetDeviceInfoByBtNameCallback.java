package com.pelmefen.sdk.net;

class GetDeviceInfoByBtNameCallback extends RequestCallback<DeviceInfo> {
	GetDeviceInfoByBtNameCallback(SDKRequest request) {
		super(request);
	}

	@Override
	public void onSuccess(DeviceInfo resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
