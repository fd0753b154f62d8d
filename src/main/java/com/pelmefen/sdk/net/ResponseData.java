/*
 * Nested reply data holding an error code and a token id, both 0 until set.
 */
package com.pelmefen.sdk.net;

public class ResponseData {
	protected int errorcode;
	protected int token_id;

	{
		errorcode = 0;
		token_id = 0;
	}

	public int getErrorcode() {
		return errorcode;
	}

	public int getTokenId() {
		return token_id;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public void setTokenId(int token_id) {
		this.token_id = token_id;
	}
}
