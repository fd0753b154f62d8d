package com.pelmefen.sdk.net;

class GetDeviceRecordsByBtNameCallback extends RequestCallback<DeviceRecord> {
	GetDeviceRecordsByBtNameCallback(SDKRequest request) {
		super(request);
	}

	@Override
	public void onSuccess(DeviceRecord resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
