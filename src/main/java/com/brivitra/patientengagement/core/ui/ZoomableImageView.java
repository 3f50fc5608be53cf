/*
 * Displays a drawable through an image matrix that users can pinch to zoom and drag to pan. Each
 * measure pass fits the drawable inside the view, centers it, resets the zoom and records the
 * fitted size that later math builds on. Touch events go first to a ScaleGestureDetector whose
 * listener scales the matrix within a relative range and records how far the zoomed image
 * overflows the view. onTouchEvent then tracks the drag or zoom state and moves the matrix through
 * postTranslate, which clamps panning to those overflow limits or centers any axis that fits.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Extended version of ImageView that provides zoom capabilities.
 */
public class ZoomableImageView extends AppCompatImageView
{
    //region Constants
    private static final float MIN_SCALE_DEFAULT = 1.0f;
    /**
     * Limits for _currentScale, which is relative to the fitted size: 1 is the fitted image and 10
     * is ten times that size.
     */
    private static final float MAX_SCALE_DEFAULT = 10.0f;
    //endregion

    //region UI Variables
    private ScaleGestureDetector _scaleDetector;
    private Matrix _matrix;
    //endregion

    //region Helper Variables
    public enum TouchType
    {
        NONE(0), DRAG(1), ZOOM(2);

        private int _value;

        TouchType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Maps an int back to its constant by its stored value; any value other than 0, 1 or 2
         * yields NONE.
         */
        public static TouchType getEnum(final int value)
        {
            for (TouchType touchType : values())
            {
                if (touchType.getValue() == value)
                {
                    return touchType;
                }
            }
            return NONE;
        }
    }

    private TouchType _touchType = TouchType.NONE;
    private float _minScale = MIN_SCALE_DEFAULT;
    private float _maxScale = MAX_SCALE_DEFAULT;
    /**
     * _originalScale converts bitmap pixels to the fitted size in view pixels, and _currentScale
     * is the pinch zoom applied on top of it, so the image's total scale is their product.
     */
    private float _originalScale = 1f;
    private float _currentScale = 1f;

    /**
     * The fitted image size in view pixels; _right and _bottom hold how far the zoomed image
     * extends past the view's width and height, are set only by a successful onScale, and bound
     * panning in postTranslate. _criticPoints is a reused buffer for the matrix's nine values.
     */
    private float _originalBitmapWidth;
    private float _originalBitmapHeight;
    private float[] _criticPoints;
    private float _right;
    private float _bottom;
    private PointF _lastTouch;
    //endregion

    //region View Initialization Methods

    public ZoomableImageView(Context context)
    {
        super(context);
        this.init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Initializes internal variables and the scale gesture detector.
     * @param context Reference to the created UI's Context.
     */
    private void init(Context context)
    {
        super.setClickable(true);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        _matrix = new Matrix();
        _criticPoints = new float[9];
        _lastTouch = new PointF();

        // The matrix is used only under the MATRIX scale type, which makes the view draw the
        // drawable through this matrix instead of fitting it itself.
        this.setImageMatrix(_matrix);
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }
    //endregion

    //region Scale Methods

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // This runs after super.onMeasure so the measured size is available to fit against;
        // because it runs on every measure, any relayout discards the user's zoom and pan.
        this.setScaleAndMatrix();
    }

    /**
     * Sets the scale, matrix, and related variables.
     */
    private void setScaleAndMatrix()
    {
        int bitmapHeight = this.getBitmapHeight();
        int bitmapWidth = this.getBitmapWidth();
        // With no drawable, or a drawable without an intrinsic size, the previous matrix is left
        // unchanged.
        if ((bitmapWidth <= 0) || (bitmapHeight <= 0)) return;
        int measuredHeight = this.getMeasuredHeight();
        int measuredWidth = this.getMeasuredWidth();
        float scaleY = (float) measuredHeight / (float) bitmapHeight;
        float scaleX = (float) measuredWidth / (float) bitmapWidth;
        // The smaller ratio fits the whole bitmap: for a 200x100 bitmap in a 400x400 view, scaleX
        // is 2 and scaleY is 4, so the scale is 2 and the image becomes 400x200.
        _originalScale = Math.min(scaleX, scaleY);
        // These bounds are relative to the fitted scale, like _currentScale, so they keep their
        // defaults whatever the fit.
        _minScale = MIN_SCALE_DEFAULT;
        _maxScale = MAX_SCALE_DEFAULT;

        _matrix.setScale(_originalScale, _originalScale);
        _currentScale = 1f;

        _originalBitmapWidth = _originalScale * bitmapWidth;
        _originalBitmapHeight = _originalScale * bitmapHeight;

        // Continuing the example, translateX is (400 - 400) / 2 = 0 and translateY is (400 - 200)
        // / 2 = 100, which centers the image vertically.
        float translateX = (measuredWidth - _originalBitmapWidth) / 2f;
        float translateY = (measuredHeight - _originalBitmapHeight) / 2f;
        _matrix.postTranslate(translateX, translateY);
        this.setImageMatrix(_matrix);
    }

    /**
     * Resets the scale and matrix to their original state
     */
    public void resetScaleAndMatrix()
    {
        this.setScaleAndMatrix();
    }
    //endregion

    //region Event Handlers

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The scale detector sees every event first, so onScaleBegin can switch the state to ZOOM
        // and stop dragging during a pinch.
        _scaleDetector.onTouchEvent(event);

        PointF currentTouch = new PointF(event.getX(), event.getY());

        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger caused them.
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                _lastTouch.set(event.getX(), event.getY());
                _touchType = TouchType.DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                _lastTouch.set(event.getX(), event.getY());
                _touchType = TouchType.ZOOM;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed in past the fitted size; _currentScale exceeds
                // 1 only after a successful onScale, so _right and _bottom are already set by
                // then.
                if (_touchType == TouchType.DRAG && _currentScale > _minScale)
                {
                    float deltaX = currentTouch.x - _lastTouch.x;
                    float deltaY = currentTouch.y - _lastTouch.y;

                    this.postTranslate(deltaX, deltaY);
                    // Updating the last point after each move keeps the deltas incremental, so the
                    // image follows the finger.
                    _lastTouch.set(currentTouch.x, currentTouch.y);
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture, and a remaining finger does not drag until a
            // new ACTION_DOWN. After a zoom, a zero translate reapplies the clamping and centering
            // rules to the scaled matrix.
            case MotionEvent.ACTION_POINTER_UP:
                if (_touchType == TouchType.ZOOM)
                {
                    this.postTranslate(0, 0);
                }
                _touchType = TouchType.NONE;
                break;
        }

        this.setImageMatrix(_matrix);

        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
    //endregion

    //region Translation Methods

    /**
     * Moves the image by the given distances, keeping it within the view's bounds.
     * @param deltaX Distance to move on the X-Axis.
     * @param deltaY Distance to move on the Y-Axis.
     */
    private void postTranslate(float deltaX, float deltaY)
    {
        // The zoomed sizes are rounded to whole pixels before they are compared with the view
        // size.
        float modifiedWidth = Math.round(_originalBitmapWidth * _currentScale);
        float modifiedHeight = Math.round(_originalBitmapHeight * _currentScale);

        _matrix.getValues(_criticPoints);
        float translateX = _criticPoints[Matrix.MTRANS_X];
        float translateY = _criticPoints[Matrix.MTRANS_Y];

        // When the image is wider than the view, translateX must stay between -_right and 0 so no
        // gap opens at either edge. Example: fitted width 400, zoom 2 and view width 400 give
        // _right 400; at translateX -350, a delta of -100 would reach -450, so deltaX becomes
        // -(-350 + 400) = -50 and the image lands at -400.
        if (modifiedWidth > this.getWidth())
        {
            float translatedTo = translateX + deltaX;
            if (translatedTo > 0)
            {
                deltaX = -translateX;
            }
            else if (translatedTo < -_right)
            {
                deltaX = -(translateX + _right);
            }
        }
        else
        {
            // When the image fits across the view, the requested delta is ignored and replaced
            // with the shift that moves the image to the horizontal center.
            deltaX = -(translateX - ((this.getWidth() - modifiedWidth) / 2f));
        }

        if (modifiedHeight > this.getHeight())
        {
            float translatedTo = translateY + deltaY;
            if (translatedTo > 0)
            {
                deltaY = -translateY;
            }
            else if (translatedTo < -_bottom)
            {
                deltaY = -(translateY + _bottom);
            }
        }
        else
        {
            // Same rule vertically: an image that fits in height is recentered instead of moved.
            deltaY = -(translateY - ((this.getHeight() - modifiedHeight) / 2f));
        }

        _matrix.postTranslate(deltaX, deltaY);
    }
    //endregion

    //region Bitmap Size Methods

    /**
     * Gets the width of the image bitmap.
     * @return int representing width of image bitmap
     */
    private int getBitmapWidth()
    {
        if (this.getDrawable() != null)
        {
            // Drawables without an intrinsic size report -1, which setScaleAndMatrix rejects
            // together with 0.
            return this.getDrawable().getIntrinsicWidth();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Gets the height of the image bitmap.
     * @return int representing height of image bitmap
     */
    private int getBitmapHeight()
    {
        if (this.getDrawable() != null)
        {
            return this.getDrawable().getIntrinsicHeight();
        }
        else
        {
            return 0;
        }
    }
    //endregion

    /**
     * Scale gesture listener that tracks touch state in order to provide the user with the ability
     * to zoom in or out on the image.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector)
        {
            _touchType = TouchType.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector)
        {
            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float previousScale = _currentScale;
            _currentScale *= scaleFactor;

            // A step that would reach or pass either limit is rejected rather than clamped: the
            // previous value is kept and the matrix is untouched, so the zoom always stays
            // strictly between the two limits.
            if (_currentScale >= _maxScale || _currentScale <= _minScale)
            {
                _currentScale = previousScale;
            }
            else
            {
                float viewHeight = ZoomableImageView.this.getHeight();
                float viewWidth = ZoomableImageView.this.getWidth();

                // These are negative on an axis where the zoomed image is smaller than the view;
                // postTranslate then takes its centering branch for that axis instead of clamping.
                _right = (_originalBitmapWidth * _currentScale) - viewWidth;
                _bottom = (_originalBitmapHeight * _currentScale) - viewHeight;

                float modifiedWidth = _originalBitmapWidth * _currentScale;
                float modifiedHeight = _originalBitmapHeight * _currentScale;

                // An axis that fits is scaled around the view center so the image stays centered
                // on it; an axis that overflows is scaled around the fingers' focus point.
                float focalX = (modifiedWidth <= viewWidth) ? viewWidth / 2f : scaleGestureDetector.getFocusX();
                float focalY = (modifiedHeight <= viewHeight) ? viewHeight / 2f : scaleGestureDetector.getFocusY();

                _matrix.postScale(scaleFactor, scaleFactor, focalX, focalY);
            }

            return true;
        }
    }
}
