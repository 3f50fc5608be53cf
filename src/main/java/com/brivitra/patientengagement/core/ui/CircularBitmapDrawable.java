package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * A subclass of Drawable that sets its bounds to circular.
 */
public class CircularBitmapDrawable extends Drawable {
    /**
     * Fraction of the radius kept as a gap when no border width is given, for example 2.5 px on a
     * 50 px radius.
     */
    private static final float CIRCLE_PADDING_PERCENTAGE = 0.05f;

    private final RectF _rect = new RectF();
    private final RectF _littleRect = new RectF();
    private final float _borderWidth;

    /**
     * Held as an array so it can be passed to the char-range text APIs without allocating.
     */
    private final char[] _letter;
    private final Paint _backgroundPaint, _borderPaint, _sourcePaint, _textPaint;
    private final Bitmap _sourceBitmap;
    private final float _circlePaddingMinimum;
    private Bitmap _sizedBitmap;
    private int _textHeight;

    /**
     * Creates a CircularDrawable.
     * @param context a Context, used to convert border width to pixels
     * @param bitmap Bitmap to draw around
     * @param letter
     *        single character, used as fill if bitmap is null
     * @param backgroundColor
     *        if <code>bitmap</code> is null, the fill color that will be used in place of the
     *        bitmap
     * @param borderWidth
     *        width of border, in DP
     */
    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int backgroundColor, float borderWidth) {
        this(context, bitmap, letter, backgroundColor, backgroundColor, borderWidth);
    }

    /**
     * Creates a CircularDrawable.
     * @param context a Context, used to convert border width to pixels
     * @param bitmap Bitmap to draw around
     * @param letter
     *        single character, used as fill if bitmap is null
     * @param backgroundColor
     *        if <code>bitmap</code> is null, the fill color that will be used in place of the
     *        bitmap
     * @param borderColor
     *        color to fill the border
     * @param borderWidth
     *        width of border, in DP
     */
    public CircularBitmapDrawable(Context context, Bitmap bitmap, char letter, int backgroundColor, int borderColor, float borderWidth) {
        _sourceBitmap = bitmap;
        _letter = new char[] { letter };
        // Stored in pixels; a zero width selects the percentage-based gap in onBoundsChange.
        _borderWidth = UiUtil.convertDPtoPX(context, borderWidth);

        _backgroundPaint = new Paint();
        _backgroundPaint.setColor(backgroundColor);
        _backgroundPaint.setAntiAlias(true);

        _borderPaint = new Paint();
        _borderPaint.setColor(borderColor);
        _borderPaint.setAntiAlias(true);

        _sourcePaint = new Paint();
        _sourcePaint.setFilterBitmap(true);
        // SRC_ATOP keeps the bitmap only where pixels are already drawn, which here is the border
        // circle.
        _sourcePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextAlign(Paint.Align.CENTER);
        // Near-opaque white letter, drawn over the background circle.
        _textPaint.setColor(0xeeffffff);

        _circlePaddingMinimum = UiUtil.convertDPtoPX(context, 2f);

        adjustTextHeight();
        // Bounds are still empty at this point, so this returns early; the bitmap is built on the
        // first bounds change.
        setSizedBitmap();
    }

    @Override
    public void draw(Canvas canvas) {
        final float radius = _rect.height() / 2;
        final float littleRadius = _littleRect.height() / 2;

        canvas.drawCircle(_rect.centerX(), _rect.centerY(), radius, _borderPaint);
        if (_sizedBitmap != null) {
            canvas.drawBitmap(_sizedBitmap, _littleRect.left,
                    _littleRect.top, _sourcePaint);
        } else {
            canvas.drawCircle(_littleRect.centerX(), _littleRect.centerY(), littleRadius, _backgroundPaint);
            // A space means no letter, so just the filled circle is drawn.
            if (_letter[0] != ' ') {
                // The baseline is moved down by half the glyph height so the letter looks
                // vertically centered.
                canvas.drawText(_letter, 0, 1, _rect.centerX(), _rect.centerY() + (_textHeight / 2.0f), _textPaint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        _backgroundPaint.setAlpha(alpha);
        _borderPaint.setAlpha(alpha);
        _sourcePaint.setAlpha(alpha);
        _textPaint.setAlpha(alpha);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // we need to sanity-check bounds, making sure they're always circles
        if (bounds.width() != bounds.height()) {

            float suggestedRight = (bounds.right + bounds.left + bounds.bottom - bounds.top) / 2f;
            float suggestedLeft = (bounds.right + bounds.left - (bounds.bottom - bounds.top)) / 2f;
            float suggestedBottom = (bounds.bottom + bounds.top + bounds.right - bounds.left) / 2f;
            float suggestedTop = (bounds.bottom + bounds.top - (bounds.right - bounds.left)) / 2f;

            _rect.set(
                    Math.max(bounds.left, suggestedLeft),
                    Math.max(bounds.top, suggestedTop),
                    Math.min(bounds.right, suggestedRight),
                    Math.min(bounds.bottom, suggestedBottom));
        } else {
            _rect.set(bounds);
        }

        float minDist = _rect.height() / 2;
        // With no border, the gap is 5% of the radius but at least 2 dp; with a border, the gap
        // equals the border width.
        float roomForPadding = _borderWidth > 0 ? _borderWidth : Math.max(minDist * CIRCLE_PADDING_PERCENTAGE, _circlePaddingMinimum);
        // This is the inner radius; if the gap is larger than the radius, the inner rect turns
        // inverted.
        final float circlePadding = minDist - roomForPadding;

        // if we hadn't calculated padding, the inner circle would be touching the outer circle
        _littleRect.set(
                _rect.centerX() - circlePadding,
                _rect.centerY() - circlePadding,
                _rect.centerX() + circlePadding,
                _rect.centerY() + circlePadding);

        // The letter size is set to the outer radius, so the glyph scales with the drawable.
        _textPaint.setTextSize(minDist);
        adjustTextHeight();

        setSizedBitmap();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        _backgroundPaint.setColorFilter(cf);
        _borderPaint.setColorFilter(cf);
        _sourcePaint.setColorFilter(cf);
        _textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reported as opaque, even though the corners outside the circle are not drawn.
        return PixelFormat.OPAQUE;
    }

    private void adjustTextHeight() {
        Rect textBounds = new Rect();
        _textPaint.getTextBounds(_letter, 0, 1, textBounds);

        _textHeight = textBounds.height();
    }

    private void setSizedBitmap() {
        // No work is done for a letter-only drawable or for empty bounds; a previously sized
        // bitmap is kept.
        if (_sourceBitmap == null || _rect.width() <= 0 || _rect.height() <= 0) {
            return;
        }

        _sizedBitmap = sizeAndRoundBitmap(_sourceBitmap, _littleRect, _backgroundPaint);
    }

    private static Bitmap sizeAndRoundBitmap(Bitmap scaleMe, RectF rect, Paint backgroundPaint) {
        // Center-crops the source to the inner rect's size so non-square images fill the circle
        // without stretching.
        Bitmap toReturn = ThumbnailUtils.extractThumbnail(scaleMe, (int)rect.width(), (int)rect.height());
        Bitmap output = Bitmap.createBitmap((int)rect.width(), (int)rect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        float dstR = rect.height() / 2;
        // Draws the circle first so that SRC_ATOP clips the bitmap to it, leaving transparent
        // corners.
        canvas.drawCircle(dstR, dstR, dstR, backgroundPaint);

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(toReturn, 0, 0, paint);

        return output;
    }
}
