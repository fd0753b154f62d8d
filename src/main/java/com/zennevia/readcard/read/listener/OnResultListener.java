/*
 * Failure brings a code and message, and success a VeltefenResult, both with HardwareInfo; a
 * refused licence arrives here as code 60000.
 */
package com.zennevia.readcard.read.listener;

import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.read.bean.HardwareInfo;

/**
 * Events of one card read.
 */
public abstract class OnResultListener {
    public abstract void onStart();

    public abstract void onFailed(int code, String msg, HardwareInfo info);

    public abstract void onSuccess(VeltefenResult result, HardwareInfo info);
}
