package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Custom view for a textual onboarding page. Holds fields for a title and description.
 */
public class OnboardingTextContentView extends ScrollView {
    private ScrollView _mainView;
    private TextView _titleTextView;
    private TextView _descriptionTextView;

    public OnboardingTextContentView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingTextContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        // The layout root is inflated without a parent and then added as the only child, so this
        // view scrolls a nested ScrollView; the cast fails if the layout root is not a ScrollView.
        _mainView = (ScrollView) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_text_content, null);
        this.addView(_mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both lookups run once per instance; setViewStrings and applyTheme rely on these ids
        // being present in the inflated layout.
        _titleTextView = (TextView)_mainView.findViewById(R.id.wp_title_text_view);
        _descriptionTextView = (TextView)_mainView.findViewById(R.id.wp_description_text_view);
    }

    /**
     * Sets the title and description fields
     *
     * @param title The title that will be displayed in this view
     * @param description Text content that will be displayed in this view
     */
    public void setViewStrings(String title, String description) {
        _titleTextView.setText(title);
        _descriptionTextView.setText(description);
    }

    /**
     * Applies the given theme to the title text.
     * @param theme The organization's theme
     */
    public void applyTheme(IPETheme theme) {
        // Only the title is themed; a null theme throws here, so callers must check it first.
        _titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
    }
}
