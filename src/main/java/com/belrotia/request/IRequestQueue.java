/*
 * Declares a tag-keyed get and set contract for storing values of T.
 */
package com.belrotia.request;

public interface IRequestQueue<T> {
	public T get(String tag);
	public void set(String tag, T t);
}
