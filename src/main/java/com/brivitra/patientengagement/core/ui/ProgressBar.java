/*
 * Draws a pill-shaped bar whose corner radius is half its height. The whole bar is drawn in the
 * background colour, then a left part in the completion colour whose width is the completion
 * fraction, from 0 to 1. While completion is NaN, which is the default, the whole bar uses the
 * empty colour and no fill is drawn. Setters store their value and call invalidate.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled to a completion fraction; with no fraction (NaN) it shows the empty colour.
 */
public class ProgressBar extends View {
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _bounds = new RectF();
    private int _emptyBarColor;
    private int _backgroundBarColor;
    private int _completionBarColor;
    /**
     * NaN means no completion has been set yet, which is different from 0.
     */
    private float _completion = Float.NaN;

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyBarColor(int color) {
        _emptyBarColor = color;
        invalidate();
    }

    public void setBackgroundBarColor(int color) {
        _backgroundBarColor = color;
        invalidate();
    }

    public void setCompletionBarColor(int color) {
        _completionBarColor = color;
        invalidate();
    }

    public void setCompletionPercentage(float completion) {
        _completion = completion;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        _bounds.set(0, 0, getWidth(), getHeight());
        _paint.setColor(Float.isNaN(_completion) ? _emptyBarColor : _backgroundBarColor);
        canvas.drawRoundRect(_bounds, radius, radius, _paint);
        // Zero, negative and NaN values draw no fill.
        if (!Float.isNaN(_completion) && _completion > 0) {
            // The value is a fraction of the width capped at 1: on a 200 px bar, 0.25 fills 50 px
            // and 1.5 fills all 200 px.
            _bounds.right = getWidth() * Math.min(1f, _completion);
            _paint.setColor(_completionBarColor);
            canvas.drawRoundRect(_bounds, radius, radius, _paint);
        }
    }
}
