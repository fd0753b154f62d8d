/*
 * Declares one callback that hands a listener each received byte buffer.
 */
package com.belrotia.callback;

public interface OnReceiverCallback {
    /**
     * 接收消息的返回结果
     */
    void onRecive(byte[] buffer);
}
