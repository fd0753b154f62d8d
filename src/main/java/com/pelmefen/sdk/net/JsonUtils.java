package com.pelmefen.sdk.net;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from the beans. An unparsable text, or no class, gives null.
 */
class JsonUtils {
	static String objectToJson(Object object) {
		return JSON.toJSONString(object);
	}

	static <T> T jsonToBean(String json, Class<T> beanClass) {
		if (beanClass == null) return null;
		try {
			return JSON.parseObject(json, beanClass);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
