/*
 * Types the reply as ResponseBean and hands a success to the request's callback when one is set.
 */
package com.pelmefen.sdk.net;

class VerifyCallback extends RequestCallback<ResponseBean> {
	VerifyCallback(SDKRequest request) {
		super(request);
	}

	@Override
	public void onSuccess(ResponseBean resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
