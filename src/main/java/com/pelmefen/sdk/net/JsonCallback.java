/*
 * Turns the HTTP library's string callback into typed bean callbacks: the body is read as text,
 * parsed into the subclass's bean type, and routed to onSuccess(T) or onError(int, String), the
 * only hooks subclasses override.
 */
package com.pelmefen.sdk.net;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public class JsonCallback<T extends JsonBean> extends AbsCallback<String> {
	/**
	 * T is resolved only when the concrete class directly extends JsonCallback with a concrete
	 * type argument, such as extends JsonCallback<DeviceInfo>; otherwise this returns null.
	 */
	private Class<T> getBeanClass() {
		Type superClass = getClass().getGenericSuperclass();
		if (superClass instanceof ParameterizedType) {
			return (Class<T>) ((ParameterizedType) superClass)
					.getActualTypeArguments()[0];
		} else {
			return null;
		}
	}

	@Override
	public String convertSuccess(Response response) throws IOException {
		return response.body().string();
	}

	@Override
	public void onError(Call call, Response response, Exception e) {
		if (response != null)
			this.onError(response.code(), response.message());
		else if (e != null)
			this.onError(e.hashCode(), e.getMessage());
	}

	public void onError(int code, String message) {
	}

	@Override
	public void onSuccess(String jsonString, Call call, Response response) {
		T bean = JsonUtils.jsonToBean(jsonString, getBeanClass());
		if (bean != null) {
			// A negative code in the parsed body counts as an error even though the HTTP call
			// itself succeeded.
			if (bean.getCode() < 0) {
				this.onError(bean.getCode(), bean.getMessage());
			} else {
				bean.setTag(call.request().tag());
				this.onSuccess(bean);
			}
		} else {
			// A body that does not parse into the bean reports code 500 with an empty message.
			this.onError(500, "");
		}
	}

	public void onSuccess(T resp) {
	}

}
