package com.veltefen.face.util;

import android.graphics.Bitmap;

/**
 * Face capture result, as FaceResultDispatcher maps it.
 */
public interface FaceCaptureCallback {
    void onCancel();

    void onFailed(String code);

    void onSuccess(Bitmap bitmap);
}
