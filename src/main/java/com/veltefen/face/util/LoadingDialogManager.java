/*
 * Shows a single loading dialog through a lazily created shared instance. show dismisses any
 * earlier dialog, then displays either a progress bar with a message or an animated GIF from
 * assets. dismiss stops the animation and closes the dialog. Both methods do nothing while
 * SdkProvider.loadingDisabled is true. The GIF bytes are read once and kept in the instance for
 * later calls.
 */
package com.veltefen.face.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltefen.face.R;
import com.veltefen.face.view.gif.GifImageView;

import java.io.IOException;
import java.io.InputStream;

public class LoadingDialogManager {
    /**
     * The dialog currently on screen, or null when none is shown.
     */
    private Dialog dialog;
    private static LoadingDialogManager instance;
    private GifImageView gifView;
    /**
     * The GIF asset bytes, cached after the first successful read.
     */
    private byte[] gif;

    private LoadingDialogManager() {
    }

    public static LoadingDialogManager getInstance() {
        if(instance == null) {
            instance = new LoadingDialogManager();
        }

        return instance;
    }

    public Dialog show(Context context, String msg, boolean cancelable, boolean useGif) {
        if(SdkProvider.loadingDisabled) {
            return null;
        } else {
            // Only one dialog is kept, so the check below always finds null and a new Dialog is
            // built on every call.
            if(this.dialog != null) {
                this.dialog.dismiss();
                this.dialog = null;
            }

            if(this.dialog == null) {
                this.dialog = new Dialog(context, R.style.eid_face_loading_dialog);
            }

            this.dialog.setCancelable(cancelable);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.eid_face_dialog_loading, null);
            this.dialog.setContentView(v);
            ProgressBar pb = (ProgressBar)v.findViewById(R.id.loading_bar);
            TextView tip = (TextView)v.findViewById(R.id.tipTextView);
            this.gifView = (GifImageView)v.findViewById(R.id.iv_gif);
            // In GIF mode the bar and text are hidden and msg is not shown.
            if(useGif) {
                pb.setVisibility(View.GONE);
                tip.setVisibility(View.GONE);
                this.gifView.setVisibility(View.VISIBLE);
                this.gifView.setOnFrameAvailable(new GifImageView.OnFrameAvailable() {
                    // Frames are passed through unchanged.
                    @Override
                    public Bitmap onFrame(Bitmap bitmap) {
                        return bitmap;
                    }
                });

                try {
                    // The asset is read only while the cache is empty. The stream is closed even
                    // if reading fails.
                    if(this.gif == null || this.gif.length <= 0) {
                        try (InputStream in = context.getAssets().open("eid_face_loading_gif.gif")) {
                            this.gif = this.readStream(in);
                        }
                    }

                    this.gifView.setBytes(this.gif);
                    this.gifView.startAnimation();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                pb.setVisibility(View.VISIBLE);
                tip.setVisibility(View.VISIBLE);
                this.gifView.setVisibility(View.GONE);
                tip.setText(msg);
            }

            this.dialog.show();
            return this.dialog;
        }
    }

    /**
     * Reads to end of stream, copying each chunk and appending it to the result. The chunk buffer
     * size comes from available(), and is at least 1024 bytes, as available() may report 0.
     */
    public byte[] readStream(InputStream inStream) {
        try {
            // With available() at 0 the buffer is 1024 bytes; with 5000 it is 5000 bytes.
            byte[] buffer = new byte[Math.max(inStream.available(), 1024)];
            byte[] outSteam = new byte[0];

            int len;
            while((len = inStream.read(buffer)) != -1) {
                // Only the bytes actually read are copied, so a short final read adds no stale
                // data.
                byte[] chunk = new byte[len];
                System.arraycopy(buffer, 0, chunk, 0, len);
                outSteam = this.concat(outSteam, chunk);
            }
            return outSteam;
        } catch (IOException e) {
            // Passes the read error on to the caller without declaring it
            throw LoadingDialogManager.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Sums all lengths first, then copies each array in argument order. For example, {1,2}, {} and
     * {3} give {1,2,3}. A null element throws when its length is read.
     */
    public byte[] concat(byte[]... data) {
        int writePos = 0;

        for(int i = 0; i < data.length; ++i) {
            writePos += data[i].length;
        }

        byte[] newData = new byte[writePos];
        writePos = 0;

        for(int i = 0; i < data.length; ++i) {
            byte[] oneOf = data[i];
            int oneOfLen = oneOf.length;
            if(oneOfLen != 0) {
                System.arraycopy(oneOf, 0, newData, writePos, oneOfLen);
                writePos += oneOfLen;
            }
        }

        return newData;
    }

    public void dismiss() {
        if(SdkProvider.loadingDisabled) {
            return;
        }
        // Animation errors are ignored so the dialog below is still dismissed.
        try {
            if(this.gifView != null) {
                this.gifView.stopAnimation();
            }
        } catch (Exception ignored) {
        }

        try {
            if(this.dialog != null) {
                this.dialog.dismiss();
                // Clearing the field lets the next show start fresh and makes repeated dismiss
                // calls harmless.
                this.dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Throws a checked exception without it having to be declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
