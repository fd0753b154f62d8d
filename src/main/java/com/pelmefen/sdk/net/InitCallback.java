package com.pelmefen.sdk.net;

/**
 * Stores the verify answer for WorkSDK.init: the app key counts as verified only when the server
 * answers state 200; the token it hands out goes with the calls.
 */
class InitCallback extends SDKRequestCallback {
	@Override
	protected void onSuccess(ResponseBean resp) {
		WorkSDK.saveBoolean(WorkSDK.signature, resp.getState() == 200);
		WorkSDK.saveLong("token_id", resp.getData().getTokenId());
	}
}
