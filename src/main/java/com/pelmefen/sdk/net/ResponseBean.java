/*
 * Reply bean adding a state, an info string and a nested data object; state starts at 400, info
 * empty and data non-null until set.
 */
package com.pelmefen.sdk.net;

public class ResponseBean extends JsonBean {
	protected int state;
	protected String info;
	protected ResponseData data;
	{
		data = new ResponseData();
		state = 400;
		info = "";
	}
	public ResponseData getData() {
		return data;
	}
	public String getInfo() {
		return info;
	}
	public int getState() {
		return state;
	}
	public void setData(ResponseData data) {
		this.data = data;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setState(int state) {
		this.state = state;
	}
	
}
