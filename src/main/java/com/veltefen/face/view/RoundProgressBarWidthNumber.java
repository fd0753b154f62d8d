/*
 * Draws a round progress bar with its progress value in the middle. It draws the full background
 * circle, then an arc for progress/max of 360 degrees, then the number centered inside. onMeasure
 * forces a square size and recomputes radius, overwriting the value set in the constructor.
 */
package com.veltefen.face.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RoundProgressBarWidthNumber extends AbstractRoundProgressBar {

    private int radius = dpToPx(30);

    /**
     * 轮廓宽度的最大值
     */
    private int maxStrokeWidth;

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The arc is 2.5 times thicker than the ring. With a 2dp ring at density 2, that is a 4 px
        // ring and a 10 px arc.
        arcStrokeWidth = (int) (circleStrokeWidth * 2.5f);
        // This is 60 raw pixels, not dp. It replaces the dp initializer and is replaced again in
        // onMeasure.
        radius = 60;

        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true); // 消除锯齿
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND); // 笔触类型
    }

    /**
     * 画进度条和百分比
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        //画进度百分比
        String text = getProgress() + "";
        float textWidth = paint.measureText(text);
        // ascent is negative, so this is usually negative. With ascent -40 and descent 10 it is
        // -15, and the baseline lands at radius+15, which centers the digits vertically.
        float textHeight = (paint.descent() + paint.ascent()) / 2;
        canvas.save();
        // A stroke is drawn centered on its path, so shifting by half the widest stroke keeps the
        // top and left edges inside the view. maxStrokeWidth is 0 until onMeasure has run.
        canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
        //进度条
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(circleStrokeWidth);
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(progressColor);
        paint.setStrokeWidth(arcStrokeWidth);

        // For example, progress 25 of max 100 gives 90 degrees. A start angle of 0 is the 3
        // o'clock position, and the arc sweeps clockwise.
        float sweepAngle = getProgress() * 1.0f / getMax() * 360;
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, sweepAngle,
                false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, radius - textWidth / 2, radius - textHeight, paint);
        // Undoes the translate so later drawing on this canvas is not offset.
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxStrokeWidth = Math.max(arcStrokeWidth, circleStrokeWidth);
        // With a 10 px stroke, radius 60 and no padding, the requested size is 130.
        int size = maxStrokeWidth + radius * 2 + getPaddingLeft() + getPaddingRight();
        int resultWidth = resolveSize(size, widthMeasureSpec);
        int resultHeight = resolveSize(size, heightMeasureSpec);
        // Both dimensions take the smaller resolved size so the ring stays round.
        resultWidth = resultHeight = Math.min(resultWidth, resultHeight);
        // The radius is derived from the final size so the ring fits: (130 - 0 - 0 - 10) / 2 = 60.
        radius = (resultWidth - getPaddingLeft() - getPaddingRight() - this.maxStrokeWidth) / 2;
        setMeasuredDimension(resultWidth, resultHeight);
    }
}
