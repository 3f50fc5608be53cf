/*
 * Draws a square gauge sized to the view's shorter side: a 270-degree track with its gap at the
 * bottom, a second arc over the track in proportion to the progress, the rounded percentage in the
 * centre and a caption in the gap. Each setter stores its value and calls invalidate, so the next
 * onDraw picks it up. All sizes come from the view size at draw time, so the gauge scales with its
 * layout.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree arc filled to the progress (out of 100), with the percentage in its middle and a
 * caption under it.
 */
public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;

    private final Paint _arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _arcBounds = new RectF();
    private float _progress;
    private int _finishedStrokeColor = Color.DKGRAY;
    private int _unfinishedStrokeColor = Color.LTGRAY;
    private String _bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        _arcPaint.setStyle(Paint.Style.STROKE);
        _arcPaint.setStrokeCap(Paint.Cap.ROUND);
        _textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        _progress = progress;
        invalidate();
    }

    public void setTextColor(int color) {
        _textPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        _finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        _unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(String text) {
        _bottomText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shorter side keeps the gauge square; a 240 by 120 view draws in a 120 square at its
        // top left.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        _arcPaint.setStrokeWidth(stroke);
        // The stroke is centred on the oval's edge, so an inset of one full stroke keeps the thick
        // line inside the view with half a stroke to spare.
        _arcBounds.set(stroke, stroke, size - stroke, size - stroke);
        // 90 + (360 - 270) / 2 = 135 degrees, clockwise from three o'clock, so the sweep ends at
        // 45 degrees and the 90-degree gap is centred at the bottom.
        float start = 90f + (360f - ARC_ANGLE) / 2f;
        // NaN draws as 0 and other values are clamped to 0..100; 130 draws a full arc and shows
        // 100%.
        float progress = Float.isNaN(_progress) ? 0 : Math.max(0, Math.min(100, _progress));
        _arcPaint.setColor(_unfinishedStrokeColor);
        canvas.drawArc(_arcBounds, start, ARC_ANGLE, false, _arcPaint);
        _arcPaint.setColor(_finishedStrokeColor);
        // The filled sweep is a share of 270 degrees: progress 50 sweeps 135 degrees from the same
        // start as the track.
        canvas.drawArc(_arcBounds, start, ARC_ANGLE * progress / 100f, false, _arcPaint);
        _textPaint.setTextSize(size / 4f);
        // The text is centred horizontally; lowering the baseline by size/12 brings its large
        // digits close to the vertical middle.
        canvas.drawText(Math.round(progress) + "%", size / 2f, size / 2f + size / 12f, _textPaint);
        _textPaint.setTextSize(size / 10f);
        // The caption's baseline sits one stroke above the bottom, inside the gap the arc leaves.
        canvas.drawText(_bottomText, size / 2f, size - stroke, _textPaint);
    }
}
