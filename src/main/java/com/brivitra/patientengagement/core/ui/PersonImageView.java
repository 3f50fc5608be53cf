/*
 * Draws a person's photo center-cropped into a rounded clip whose corner radius is half the view's
 * width, which gives a circle in a square view, and strokes a colored border along the same path.
 * setPerson fetches the bitmap and border color and invalidates; onDraw rebuilds the clip path and
 * source rectangle from the current size on each pass, reusing preallocated objects.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A view that displays a person's image in a circular frame
 */
public class PersonImageView extends View {

    /**
     * Border stroke as a fraction of the view's height; halved when the view is not square.
     */
    private static float BORDER_THICKNESS_PERCENT = .07f;

    private Bitmap _image;
    private int _borderColor;
    private Paint _borderPaint;

    private Path _clipPath;
    private RectF _fullRectF;
    private Rect srcRect;

    public PersonImageView(Context context) {
        super(context);
        initView();
    }

    public PersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PersonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        _fullRectF = new RectF();
        _clipPath = new Path();
        srcRect = new Rect();
        _borderPaint = new Paint();
        // Transparent until the first draw with an image sets the person's border color.
        _borderPaint.setColor(Color.TRANSPARENT);
        _borderPaint.setAntiAlias(true);
        _borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _fullRectF.left = 0;
        _fullRectF.right = getWidth();
        _fullRectF.top = 0;
        _fullRectF.bottom = getHeight();

        // Rebuilt each draw so size changes take effect; the clip also covers the border, so only
        // the inner half of the centered stroke shows.
        _clipPath.reset();
        _clipPath.addRoundRect(_fullRectF, _fullRectF.width() / 2, _fullRectF.width() / 2, Path.Direction.CW);
        _clipPath.close();
        canvas.clipPath(_clipPath);

        if (_image != null) {
            // Crops the bitmap to the view's aspect ratio, centered, trimming either its width or
            // its height so the source rect stays within the bitmap.
            float aspectRatio = (float) getWidth() / getHeight();
            // For a 100x50 view and a 300x300 bitmap, aspectRatio is 2.0, scaledWidth is min(300,
            // 600) = 300 and scaledHeight is min(300, 150) = 150, so the margins are 0 and 75 and
            // the source is (0,75)-(300,225).
            int scaledWidth = Math.min(_image.getWidth(), (int) (_image.getHeight() * aspectRatio));
            int scaledHeight = Math.min(_image.getHeight(), (int) (_image.getWidth() / aspectRatio));
            int leftRightMargin = (_image.getWidth() - scaledWidth) / 2;
            int topBottomMargin = (_image.getHeight() - scaledHeight) / 2;
            srcRect.left = leftRightMargin;
            srcRect.top = topBottomMargin;
            srcRect.right = leftRightMargin + scaledWidth;
            srcRect.bottom = topBottomMargin + scaledHeight;
            //Scaling the image onto the view
            canvas.drawBitmap(_image, srcRect, _fullRectF, null);
            //Add colored border
            _borderPaint.setColor(_borderColor);
            // A 100x100 view gets a 7 px stroke; a 100x50 view gets 50 × 0.07 / 2 = 1.75 px.
            float borderThickness;
            if (getWidth() != getHeight()) {
                borderThickness = getHeight() * BORDER_THICKNESS_PERCENT / 2;
            } else {
                borderThickness = getHeight() * BORDER_THICKNESS_PERCENT;
            }
            _borderPaint.setStrokeWidth(borderThickness);
            canvas.drawPath(_clipPath, _borderPaint);
        }
    }

    /**
     * Takes a person and sets the image from the person.
     */
    public void setPerson(IPEPerson person, int defaultImageResource) {
        // Border color comes from the person; the view is only clipped and draws no photo or
        // border while the person has no photo.
        _image = person.getPhoto(getContext());
        _borderColor = person.getColor(getContext());
        invalidate();
    }

    /**
     * Same as the overload above but with a caller-chosen border color.
     */
    public void setPerson(IPEPerson person, int defaultImageResource, int borderColor) {
        _image = person.getPhoto(getContext());
        _borderColor = borderColor;
        invalidate();
    }

}
