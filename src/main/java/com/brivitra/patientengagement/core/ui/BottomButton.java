/*
 * Wraps one Button in a FrameLayout so it fills the width, takes its text from the layout's
 * android:text, and colours it by style from the current organization's theme. Clicks and enabled
 * state are passed on to the inner button. Once a RecyclerView or scroll view is attached, every
 * scroll sets the elevation to 8 dp while the content can still scroll down and back to 0 at the
 * end. The button therefore looks raised only while content is hidden under it.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * The full-width button at the bottom of a screen. It is raised while the content above it can
 * still scroll under it.
 */
public class BottomButton extends FrameLayout {
    /**
     * Each style names two theme roles: one for the button's background tint and one for its text.
     */
    public enum BottomButtonStyle {
        POSITIVE(IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR, IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR),
        NEUTRAL(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);

        private final IPETheme.BrandedColor _color;
        private final IPETheme.BrandedColor _textColor;

        BottomButtonStyle(IPETheme.BrandedColor color, IPETheme.BrandedColor textColor) {
            _color = color;
            _textColor = textColor;
        }
    }

    private final Button _button;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _button = new Button(context);
        // The word on the button may come from the layout, as android:text
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // Index 0 is the only attribute requested above; getText returns null when the layout
        // gives no text.
        _button.setText(attributes.getText(0));
        // A TypedArray must be recycled once it has been read.
        attributes.recycle();
        addView(_button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Applies the neutral colours by default; callers switch with setStyle.
        setStyle(BottomButtonStyle.NEUTRAL);
    }

    public void setText(String text) {
        _button.setText(text);
    }

    public void setText(int textRes) {
        _button.setText(textRes);
    }

    public void setStyle(BottomButtonStyle style) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization the button keeps its platform colours, or
        // those of an earlier style.
        if (theme != null) {
            _button.setBackgroundTintList(ColorStateList.valueOf(theme.getBrandedColor(getContext(), style._color)));
            _button.setTextColor(theme.getBrandedColor(getContext(), style._textColor));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The inner button must be disabled as well, because it, not this frame, receives the
        // touches.
        super.setEnabled(enabled);
        _button.setEnabled(enabled);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener goes to the inner Button, so the view passed to onClick is that Button, not
        // this frame.
        _button.setOnClickListener(listener);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // canScrollVertically(1) stays true while more content lies below, so the button
                // stays raised until the list reaches its end.
                updateElevation(view.canScrollVertically(1));
            }
        });
    }

    public void setScrollView(View scrollView) {
        // A View holds only one scroll-change listener, so this replaces any listener already set,
        // unlike addOnScrollListener above.
        scrollView.setOnScrollChangeListener((view, x, y, oldX, oldY) -> updateElevation(view.canScrollVertically(1)));
    }

    private void updateElevation(boolean contentBelow) {
        // 8 dp is converted to pixels by UiUtil before it is applied.
        setElevation(contentBelow ? UiUtil.convertDPtoPX(getContext(), 8) : 0);
    }
}
