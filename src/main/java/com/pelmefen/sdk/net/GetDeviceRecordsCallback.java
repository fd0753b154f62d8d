package com.pelmefen.sdk.net;

class GetDeviceRecordsCallback extends RequestCallback<DeviceRecord> {
	GetDeviceRecordsCallback(SDKRequest request) {
		super(request);
	}

	@Override
	public void onSuccess(DeviceRecord resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
