package com.zennevia.readcard.read.listener;

/**
 * Result of the reader SDK's initialisation.
 */
public interface OnReadCardInitListerner {
    void onSuccess();

    void onFailed(int code);
}
