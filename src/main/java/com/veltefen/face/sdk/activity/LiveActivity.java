// Stand-in for the face SDK's liveness screen (camera and liveness engine): the phone's camera app takes one photo, reported as the best image.
package com.veltefen.face.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.veltefen.face.util.LivenessManager;

import java.io.ByteArrayOutputStream;

/**
 * Reports to LivenessManager.resultListener once: the photo, a cancel (typeCode 196608) when the camera or this screen
 * is left, or a failure (typeCode 6) when no photo came or LivenessManager.timeoutSeconds passed.
 */
public class LiveActivity extends Activity {
    private static final int TAKE_PHOTO = 1, CANCEL = 196608, FAILED = 6;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> {
        finishActivity(TAKE_PHOTO);
        report(false, FAILED, "检测超时", null);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
        handler.postDelayed(timeout, LivenessManager.timeoutSeconds * 1000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (photo == null) {
            report(false, resultCode == RESULT_CANCELED ? CANCEL : FAILED, "", null);
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        report(true, 0, "", jpeg.toByteArray());
    }

    @Override
    public void onBackPressed() {
        report(false, CANCEL, "", null);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }

    private void report(boolean success, int typeCode, String message, byte[] bestImage) {
        if (isFinishing()) {
            return;
        }
        handler.removeCallbacks(timeout);
        finish();
        if (LivenessManager.resultListener != null) {
            LivenessManager.resultListener.onResult(true, success, message, success ? 1 : 0, typeCode, bestImage, null, null);
        }
    }
}
