/*
 * Turns one raw recognition result into a single call on the stored FaceCaptureCallback: success,
 * cancel or a failure code string. Only isSuccess, typeCode and bestImage are read, and every
 * branch does nothing when callback is null.
 */
package com.veltefen.face.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class FaceResultDispatcher implements ResultListener {

    public FaceCaptureCallback callback;

    public FaceResultDispatcher(FaceCaptureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(boolean flag, boolean isSuccess, String message, double confidence, int typeCode, byte[] bestImage, byte[] codes, HashMap<Integer, byte[]> map) {
        if (isSuccess) {
            if (this.callback != null) {
                // The best image is decoded and shrunk below 50 KB before it reaches onSuccess.
                Bitmap bitmap = BitmapUtil.decodeCompressedBitmap(bestImage);
                this.callback.onSuccess(bitmap);
            }
        } else if (typeCode == 196608) {
            if (this.callback != null) {
                this.callback.onCancel();
            }
        } else if(typeCode == 7){
            if (this.callback != null) {
                this.callback.onFailed(ErrorCodes.errorCode3);
            }
        } else if(typeCode == 6){
            if (this.callback != null) {
                this.callback.onFailed(ErrorCodes.errorCode2);
            }
        } else if(typeCode == 700 || typeCode == 701 || typeCode == 702 || typeCode == 703 || typeCode == 704){
            if (this.callback != null) {
                this.callback.onFailed("0600"+typeCode);
            }
        } else if(typeCode == 20000 || typeCode == 20001 || typeCode == 20002 || typeCode == 20003 ||  typeCode == 20004 ||  typeCode == 20005 ||  typeCode == 20006 || typeCode == 20007 || typeCode == 20008 || typeCode == 20009 || typeCode == 20010 || typeCode == 20011 || typeCode == 20012 || typeCode == 20013 || typeCode == 20014 || typeCode == 20015 || typeCode == 20016 || typeCode == 20017){
            if (this.callback != null) {
                this.callback.onFailed("06"+typeCode);
            }
        }else {
            if (this.callback != null) {
                this.callback.onFailed(ErrorCodes.errorCode2);
            }
        }
    }
}
