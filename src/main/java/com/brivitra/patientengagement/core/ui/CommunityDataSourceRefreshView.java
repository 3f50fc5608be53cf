/*
 * A tappable banner that shows how fresh community data is. Each constructor inflates the banner
 * layout and caches its background, icon and text views. setupBanner then applies theme colors and
 * routes taps to a delegate, and isBannerSetup reports whether that call has run. updateBannerText
 * picks the message for a status: LOADING and ERROR use fixed strings, while NORMAL formats a
 * string resource with the last-updated time.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

public class CommunityDataSourceRefreshView extends FrameLayout {
    /**
     * Read when the banner is tapped, not when the listener is created, so a later setupBanner
     * call redirects taps; while null, taps do nothing.
     */
    private IOnRefreshBannerTappedDelegate _delegate;

    public enum CommunityDataRefreshStatus {
        NORMAL,
        LOADING,
        ERROR,
    }

    /**
     * Set only by setupBanner and never cleared, so callers can use isBannerSetup to avoid
     * repeating the setup.
     */
    private boolean _isSetup;

    private View _bannerView;
    private ImageView _iconView;
    private TextView _textLabel;

    /**
     * Instantiates a new instance of the View.
     **/
    public CommunityDataSourceRefreshView(Context context) {
        super(context);
        createView();
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public CommunityDataSourceRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public boolean isBannerSetup() {
        return _isSetup;
    }

    public void setupBanner(Context context, IOnRefreshBannerTappedDelegate delegate) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no theme for the current organization, the layout's own background and icon colors
        // remain.
        if (theme != null) {
            _bannerView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
            UiUtil.colorifyDrawable(_iconView.getDrawable(), theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
        }

        _delegate = delegate;
        // The listener is on this FrameLayout itself, so a tap anywhere on the banner reaches the
        // delegate.
        setOnClickListener(v -> {
            if(_delegate == null) return;

            _delegate.launchRefreshView();
        });
        _isSetup = true;
    }

    public void updateBannerText(String lastUpdatedDatetime, CommunityDataRefreshStatus status) {
        updateBannerText(lastUpdatedDatetime, R.string.wp_community_organization_out_of_date_warning, status);
    }

    public void updateBannerText(String lastUpdatedDatetime, int bannerTextResourceId, CommunityDataRefreshStatus status) {
        String text;
        // Black is applied before the switch so a banner that earlier showed ERROR loses the error
        // color on any other status.
        _textLabel.setTextColor(getResources().getColor(R.color.wp_Black));
        switch (status) {
            case LOADING:
                text = getContext().getString(R.string.wp_community_data_is_updating);
                break;
            case ERROR:
                text = getContext().getString(R.string.wp_community_data_has_error);
                _textLabel.setTextColor(getResources().getColor(R.color.wp_ErrorTextColor));
                break;
            case NORMAL:
                // The resource is a format string whose one argument is the timestamp; the
                // two-argument overload passes the default out-of-date warning.
                text = getContext().getString(bannerTextResourceId, lastUpdatedDatetime);
                break;
            default:
                // Should never happen
                return;
        }
        _textLabel.setText(text);
    }

    private void createView() {
        // Inflated without a parent, so addView gives the banner this FrameLayout's default layout
        // params rather than those of the layout file's root.
        LinearLayout bannerView = (LinearLayout)inflate(getContext(), R.layout.wp_community_datasource_refresh, null);
        addView(bannerView);
        _bannerView = bannerView.findViewById(R.id.wp_h2g_refresh_banner);
        _iconView = bannerView.findViewById(R.id.wp_h2g_refresh_icon);
        _textLabel = bannerView.findViewById(R.id.wp_h2g_refresh_banner_text);
    }

    public interface IOnRefreshBannerTappedDelegate {
        void launchRefreshView();
    }
}
