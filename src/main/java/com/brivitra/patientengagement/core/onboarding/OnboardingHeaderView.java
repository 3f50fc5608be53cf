/*
 * Header bar for onboarding screens that inflates its own layout in every constructor and holds a
 * logo image and a skip button. setUpContent stores the user context and listener, colors the skip
 * button, starts loading the organization's brand logo and sets the skip text. Skip taps are
 * forwarded to the listener, and the public methods adjust padding, skip visibility and
 * accessibility focus.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class OnboardingHeaderView extends LinearLayout {

    private LinearLayout _mainView;
    private TextView _skipButton;
    private ImageView _logoView;

    private UserContext _userContext;
    private IOnboardingHeaderListener _headerListener;

    public OnboardingHeaderView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attr) {
        super(context, attr);
        shareInit();
    }

    public OnboardingHeaderView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        // Inflating with a null root drops the layout's own root layout params, so the view is
        // added with explicit match-parent width and wrap-content height.
        _mainView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_header, null);
        addView(_mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        _skipButton = (TextView) _mainView.findViewById(R.id.wp_skip_button);
        _logoView = (ImageView) _mainView.findViewById(R.id.wp_logo_view);

        _skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipTapped();
            }
        });
    }

    /**
     * The skip button's color, its string and the logo request are applied only here, not in the
     * constructors, so they are missing until this runs.
     */
    public void setUpContent(UserContext userContext, IOnboardingHeaderListener listener) {
        _userContext = userContext;
        _headerListener = listener;
        applyTheme();
        setViewStrings();
    }

    public void setHeaderPadding(int left, int top, int right, int bottom) {
        _mainView.setPadding(left, top, right, bottom);
    }

    /**
     * Makes the skip button visible; a blank description leaves any existing content description
     * in place.
     */
    public void enableSkipButton(String accessibilityDescription) {
        _skipButton.setVisibility(VISIBLE);
        if(!StringUtils.isNullOrWhiteSpace(accessibilityDescription)) {
            _skipButton.setContentDescription(accessibilityDescription);
        }
    }

    /**
     * Sends a focus event so accessibility services can move their focus onto the skip button.
     */
    public void focusSkip() {
        _skipButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    private void applyTheme() {
        _skipButton.setTextColor(getResources().getColor(R.color.wp_White));
        _skipButton.setBackgroundColor(Color.TRANSPARENT);
        // The logo loads asynchronously through the organization: success replaces the image, and
        // failure makes the view INVISIBLE, which keeps its space in the layout. With no
        // organization, nothing is requested.
        if (_userContext != null && _userContext.getOrganization() != null) {
            _userContext.getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource source) {
                    _logoView.setImageDrawable(bitmapDrawable);
                }

                @Override
                public void onImageLoadFailed(IImageDataSource source) {
                    _logoView.setVisibility(INVISIBLE);
                }
            }, false);
        }
    }

    private void setViewStrings() {
        _skipButton.setText(R.string.wp_core_onboarding_skip);
    }

    private void onSkipTapped(){
        // Taps before setUpContent, or with a null listener, are ignored.
        if(null == _headerListener) return;

        _headerListener.skipTapped();
    }
}
