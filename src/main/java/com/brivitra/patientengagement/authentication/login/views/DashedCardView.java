/*
 * Draws a rounded rectangle covering the whole view: a translucent white fill with a grey dashed
 * outline on top, both with a 16dp corner radius. None of the constructors set up the paints. The
 * first onDraw call builds them through initPaints, and later draws reuse them.
 */
package com.brivitra.patientengagement.authentication.login.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class DashedCardView extends View {
    private Paint fillPaint;
    private Paint strokePaint;
    private float cornerRadius;

    public DashedCardView(Context context) {
        super(context);
    }

    public DashedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DashedCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initPaints() {
        cornerRadius = UiUtil.convertDPtoPX(getContext(), 16);

        fillPaint = new Paint();
        // Alpha 140 of 255 makes the white about 55% opaque, so whatever lies behind the card
        // shows through.
        fillPaint.setColor(Color.argb(140, 255, 255, 255));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);

        float dashLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_length);
        float spaceLength = getResources().getDimensionPixelSize(R.dimen.wp_dashed_space_length);
        float strokeWidth = getResources().getDimensionPixelSize(R.dimen.wp_dashed_width);

        // Dash and gap lengths come from dimension resources; phase 0 starts the pattern with a
        // full dash.
        PathEffect effect = new DashPathEffect(new float[]{dashLength, spaceLength}, 0);
        strokePaint.setPathEffect(effect);
        strokePaint.setColor(getResources().getColor(R.color.wp_Grey69));
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // fillPaint serves as the initialised flag, since initPaints sets it together with
        // strokePaint and cornerRadius.
        if (fillPaint == null) {
            initPaints();
        }

        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, fillPaint);
        // Drawn after the fill so the dashed outline sits on top of it.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, strokePaint);
    }
}
