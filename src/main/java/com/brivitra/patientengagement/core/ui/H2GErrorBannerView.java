/*
 * Shows a dismissable warning banner inflated from a layout, putting the message in one of two
 * text views chosen by how many lines it wraps to. Taps on the whole banner and on the dismiss
 * button are forwarded to a single listener, which may be unset. Callers supply text through
 * setBannerText, and the choice between the normal and large-font views is made on the next layout
 * pass.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class H2GErrorBannerView extends FrameLayout {
    private View _mainView;
    private ImageView _warning;
    private ImageView _dismiss;
    private TextView _bannerText;
    private LinearLayout _bannerTextContainerForLargeFont;
    private TextView _bannerTextForLargeFont;
    private TextView _tapForDetails;
    private IH2GErrorBannerListener _listener;

    /**
     * Private, so outside this class only the AttributeSet constructors are available, as used
     * when inflating from XML.
     */
    private H2GErrorBannerView(Context context) {
        super(context);
        init(context);
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public H2GErrorBannerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        // The cast requires the layout's root to be a FrameLayout; since it is inflated without a
        // parent, addView supplies MATCH_PARENT params explicitly.
        _mainView = (FrameLayout) inflater.inflate(R.layout.wp_h2g_banner, null);

        addView(_mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _warning = (ImageView)_mainView.findViewById(R.id.wp_warning_image);
        _dismiss = (ImageView)_mainView.findViewById(R.id.wp_dismiss_button);
        _bannerText = (TextView)_mainView.findViewById(R.id.wp_banner_text);
        _bannerTextContainerForLargeFont = (LinearLayout)_mainView.findViewById(R.id.wp_banner_text_large_font_container);
        _bannerTextForLargeFont = (TextView)_mainView.findViewById(R.id.wp_banner_text_large_font);
        _tapForDetails = (TextView)_mainView.findViewById(R.id.wp_banner_text_tap_for_detail);

        // The dismiss icon is tinted grey and given a content description and a fixed tag so it
        // can be announced and found.
        Drawable xIcon = getResources().getDrawable(R.drawable.action_x);
        UiUtil.colorifyDrawable(xIcon, getResources().getColor(R.color.wp_Grey));
        _dismiss.setContentDescription(getResources().getString(R.string.wp_community_dismiss_error));
        _dismiss.setImageDrawable(xIcon);
        _dismiss.setTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");

        // Taps anywhere on the banner report selection; the dismiss button's own click listener
        // consumes its taps, so dismissing does not also count as selection.
        _mainView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onSelectedH2GErrorBanner();
                }
            }
        });

        _dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_listener != null) {
                    _listener.onDismissH2GErrorBanner();
                }
            }
        });


    }

    public void setBannerText(String text) {
        _bannerText.setText(text);
        _bannerTextForLargeFont.setText(text);
        // The tap-for-details line is reset on every call, whatever the text.
        _tapForDetails.setText(R.string.wp_community_tap_for_details_message);

        // Line count is only known after layout, so the check waits for a global layout pass. More
        // than three lines hides the normal text and shows the large-font container; three or
        // fewer does the reverse. The listener stays registered and rechecks on each later layout
        // pass.
        _bannerText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(_bannerText.getLineCount() > 3) {
                    _bannerText.setVisibility(GONE);
                    _bannerTextContainerForLargeFont.setVisibility(VISIBLE);
                } else {
                    _bannerTextContainerForLargeFont.setVisibility(GONE);
                    _bannerText.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null stops forwarding.
     */
    public void setListener(IH2GErrorBannerListener listener) {
        _listener = listener;
    }

    public interface IH2GErrorBannerListener {
        void onDismissH2GErrorBanner();
        void onSelectedH2GErrorBanner();
    }
}
