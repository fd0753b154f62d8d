/*
 * Decodes GIF bytes into a Movie and, while animating, redraws itself each animation frame. The
 * movie's current frame is rendered into one reusable bitmap, passed through the optional
 * OnFrameAvailable hook, and drawn at the view's top-left. setBytes must come before
 * startAnimation, which only starts if decoding succeeded.
 */
package com.veltefen.face.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays GIF bytes; each frame passes through OnFrameAvailable before it is drawn.
 */
public class GifImageView extends ImageView {

    public interface OnFrameAvailable {
        Bitmap onFrame(Bitmap bitmap);
    }

    private OnFrameAvailable onFrameAvailable;
    private Movie movie;
    private Bitmap frame;
    private long startTime;
    private boolean animating;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFrameAvailable(OnFrameAvailable onFrameAvailable) {
        this.onFrameAvailable = onFrameAvailable;
    }

    public void setBytes(byte[] bytes) {
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        // The bitmap is at least 1×1, since createBitmap rejects zero sizes.
        frame = movie == null ? null : Bitmap.createBitmap(Math.max(1, movie.width()), Math.max(1, movie.height()), Bitmap.Config.ARGB_8888);
    }

    public void startAnimation() {
        animating = movie != null;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopAnimation() {
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!animating) {
            super.onDraw(canvas);
            return;
        }
        // Loops the elapsed time: with duration 800 and 2100 ms elapsed, setTime gets 500; a zero
        // duration falls back to 1000 ms.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % duration));
        // Clears the last frame so transparent pixels don't keep old content.
        frame.eraseColor(0);
        movie.draw(new Canvas(frame), 0, 0);
        Bitmap shown = onFrameAvailable == null ? frame : onFrameAvailable.onFrame(frame);
        canvas.drawBitmap(shown, 0, 0, null);
        postInvalidateOnAnimation();
    }
}
