package com.pelmefen.sdk.net;

/**
 * Hands a request's parsed reply on to the SDKRequestCallback set on the request. Each call has
 * its own direct subclass naming its bean, which JsonCallback reads to parse the reply.
 */
abstract class RequestCallback<T extends JsonBean> extends JsonCallback<T> {
	final SDKRequest request;

	RequestCallback(SDKRequest request) {
		this.request = request;
	}

	@Override
	public void onError(int code, String message) {
		if (request.callback != null) request.callback.onError(code, message);
	}

	@Override
	public void onSuccess(T resp) {
		if (request.callback != null) request.callback.onSuccess(resp);
	}
}
