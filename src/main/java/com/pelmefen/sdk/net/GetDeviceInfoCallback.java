package com.pelmefen.sdk.net;

class GetDeviceInfoCallback extends RequestCallback<DeviceInfo> {
	GetDeviceInfoCallback(SDKRequest request) {
		super(request);
	}

	@Override
	public void onSuccess(DeviceInfo resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
