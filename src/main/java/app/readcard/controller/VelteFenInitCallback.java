package app.readcard.controller;

import com.veltefen.idocr.sdk.VelteFenSE;
import com.zennevia.readcard.read.listener.OnReadCardInitListerner;

/**
 * The vendor SDK's init result: marks the reader initialised or not, then tells the listener.
 */
public class VelteFenInitCallback implements VelteFenSE.InitCallback {
    public final VelteFenReader reader;
    public final int useEidAppMode;
    public final OnReadCardInitListerner listener;

    public VelteFenInitCallback(VelteFenReader reader, int useEidAppMode, OnReadCardInitListerner listener) {
        this.reader = reader;
        this.useEidAppMode = useEidAppMode;
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        VelteFenReader.setInitialized(reader, true);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        VelteFenReader.setInitialized(reader, false);
        if (listener != null) {
            listener.onFailed(code);
        }
    }
}
