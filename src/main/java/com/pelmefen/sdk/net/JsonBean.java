/*
 * Base bean for server JSON replies: a status code that starts at 0, a message, and a local tag;
 * toString renders the bean back to JSON.
 */
package com.pelmefen.sdk.net;

public class JsonBean {
	protected int code;
	protected String message;
	protected Object tag;

	{
		code = 0;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getTag() {
		return tag;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return JsonUtils.objectToJson(this);
	}

}
