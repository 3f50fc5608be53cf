/*
 * Draws a TextView as a rounded button whose colors come from the ButtonStyle given to setStyle.
 * setStyle picks the fill and text colors. The two themeless styles use fixed colors, and the rest
 * take colors from the current organization's theme. onDraw then paints an opaque or clear base,
 * then the style's fill or outline, then the text. Every constructor runs init, which prepares the
 * paints and applies PRIMARY.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class ActionButton extends TextView {
    /**
     * Carries the style's color and is switched between fill and stroke on each draw.
     */
    private Paint _backgroundPaint;
    private Paint _whiteBackgroundPaint;
    private Paint _clearBackgroundPaint;
    private ButtonStyle _style;
    /**
     * Corner radius and outline width in pixels, converted in init from 4dp and 2dp.
     */
    private int _roundedCorner;
    private int _strokeWidth;

    /**
     * Constructor if the view is dynamically created
     * @param context
     */
    public ActionButton(Context context) {
        super(context);
        init();
    }
    /**
     * Constructor if the view is created from xml and layout inflater
     * @param context
     * @param attrs
     */
    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    /**
     * Constructor if the view is created from xml and layout inflater and has a specified style defined
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        _backgroundPaint = new Paint();
        _backgroundPaint.setAntiAlias(true);
        _strokeWidth = (int)UiUtil.convertDPtoPX(getContext(), 2f);
        _roundedCorner = (int)UiUtil.convertDPtoPX(getContext(), 4f);
        _whiteBackgroundPaint = new Paint();
        _whiteBackgroundPaint.setColor(getResources().getColor(R.color.wp_White));
        _whiteBackgroundPaint.setAntiAlias(true);
        _whiteBackgroundPaint.setStyle(Paint.Style.FILL);

        _clearBackgroundPaint = new Paint();
        _clearBackgroundPaint.setColor(getResources().getColor(R.color.wp_Clear));
        _clearBackgroundPaint.setAntiAlias(true);
        _clearBackgroundPaint.setStyle(Paint.Style.FILL);

        // Must run last, because setStyle writes into _backgroundPaint, which is created above.
        setStyle(ButtonStyle.PRIMARY);
    }

    public void setStyle(ButtonStyle style){
        _style = style;
        // With the background cleared, onDraw is the only thing that paints behind the text.
        setBackground(null); //Remove the xml defined style.
        // The two themeless styles return early, so they get fixed colors even when no
        // organization is in context.
        if(style == ButtonStyle.THEMELESS_BLUE){
            _backgroundPaint.setColor(Color.parseColor("#0091ea"));
            setTextColor(Color.parseColor("#0091ea"));
            _backgroundPaint.setAntiAlias(true);
            return;
        } else if(style == ButtonStyle.NEUTRAL_THEMELESS_BLUE){
            _backgroundPaint.setColor(Color.parseColor("#0091ea"));
            setTextColor(Color.parseColor("#FFFFFF"));
            _backgroundPaint.setAntiAlias(true);
            return;
        }
        // Without a context or organization, every remaining style, DISABLED included, leaves the
        // paint and text colors as they were set earlier.
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
            switch (style) {
                case PRIMARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR));
                    break;
                case SECONDARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    // SECONDARY, TERTIARY and NEGATIVE_SECONDARY use one color for both text and
                    // outline, because onDraw strokes these styles instead of filling them.
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    break;
                case TERTIARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    break;
                case NEUTRAL_PRIMARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR));
                    break;
                case NEUTRAL_TERTIARY:
                    //set solid transparent background
                    _backgroundPaint.setColor(getResources().getColor(R.color.wp_Clear));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR));
                    break;
                case NEGATIVE_SECONDARY:
                    _backgroundPaint.setColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                    setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR));
                    break;
                case DISABLED:
                    _backgroundPaint.setColor(getResources().getColor(R.color.wp_DisabledButtonColor));
                    setTextColor(getResources().getColor(R.color.wp_DisabledButtonTextColor));
                    break;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First thing is to change the background to Solid White so if the alpha is anything other than 1.0 it wont bleed through
        if (_style == ButtonStyle.NEUTRAL_TERTIARY) {
            // NEUTRAL_TERTIARY gets a clear base, so with its clear fill only the text shows.
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _roundedCorner, _roundedCorner, _clearBackgroundPaint);
        } else {
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), _roundedCorner, _roundedCorner, _whiteBackgroundPaint);
        }

        // The paint style is set on every draw because setStyle sets only the color. For example,
        // SECONDARY draws a 2dp outline in the positive button color, with text in the same color.
        switch (_style) {
            case PRIMARY:
            case NEUTRAL_PRIMARY:
            case NEUTRAL_TERTIARY:
            case DISABLED:
            case NEUTRAL_THEMELESS_BLUE:
                _backgroundPaint.setStyle(Paint.Style.FILL);
                break;
            case SECONDARY:
            case NEGATIVE_SECONDARY:
            case TERTIARY:
            case THEMELESS_BLUE:
            default:
                _backgroundPaint.setStyle(Paint.Style.STROKE);
                _backgroundPaint.setStrokeWidth(_strokeWidth);
                break;
        }
        canvas.drawRoundRect(0, 0,
                getWidth(),getHeight(),_roundedCorner, _roundedCorner, _backgroundPaint);
        // Called after the shapes are drawn so the text appears on top of the fill or outline.
        super.onDraw(canvas);

    }

    /**
     * THEMELESS_BLUE and NEUTRAL_THEMELESS_BLUE ignore the theme. DISABLED uses fixed resource
     * colors but is applied only when an organization is in context.
     */
    public enum ButtonStyle{
        PRIMARY, SECONDARY, TERTIARY, THEMELESS_BLUE, NEUTRAL_THEMELESS_BLUE, NEUTRAL_PRIMARY, NEUTRAL_TERTIARY, NEGATIVE_SECONDARY, DISABLED
    }
}
