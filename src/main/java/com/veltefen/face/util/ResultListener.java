package com.veltefen.face.util;

import java.util.HashMap;

/**
 * Raw outcome of the liveness screen, reported by LiveActivity to LivenessManager.resultListener.
 */
public interface ResultListener {
    void onResult(boolean flag, boolean isSuccess, String message, double confidence, int typeCode, byte[] bestImage, byte[] codes, HashMap<Integer, byte[]> map);
}
