package com.veltefen.face.util;

/**
 * Answer of a face-server request, delivered on the main thread.
 */
public interface HttpCallback<T> {
    void onFailed(String code);

    /** No usable answer: no connection, an HTTP error or a body without a result. */
    void onHttpFailed();

    void onSuccess(T bean);
}
