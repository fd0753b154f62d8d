package app.readcard.controller;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.veltefen.idocr.sdk.bean.VeltefenResult;
import com.zennevia.readcard.read.bean.HardwareInfo;
import com.zennevia.readcard.read.listener.OnResultListener;

/**
 * Passes the vendor SDK's read events on to the SDK's read listener, with the card's hardware info.
 */
public class VelteFenReadCallback implements VelteFenSE.ReadCallback {
    public final VelteFenReader reader;
    public final OnResultListener listener;
    public final HardwareInfo info;

    public VelteFenReadCallback(VelteFenReader reader, OnResultListener listener, HardwareInfo info) {
        this.reader = reader;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onStart() {
        listener.onStart();
    }

    @Override
    public void onSuccess(VeltefenResult result) {
        listener.onSuccess(result, info);
    }

    @Override
    public void onFailed(int code, String msg) {
        listener.onFailed(code, msg, info);
    }
}
