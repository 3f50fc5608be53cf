/*
 * Shows one how-to video as a card with a title, description, thumbnail and a row that toggles the
 * video area between shown and hidden. A caller attaches a host with setComponentHost, then calls
 * setupContext, which picks the text and thumbnail by video name, records the URL and key, and
 * sets the starting collapsed state; applyTheme may then recolor the title, chevron and toggle
 * text. Tapping the video area opens the URL in an EmbeddedVideoFragment through the host and
 * reports the key to VideoResponseViewModel, which also receives the key whenever the card
 * collapses.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Custom view class that manages the display of a VideoResponse object to allow users to view
 * educational videos.
 */
public class VideoCardView extends CardView {
    //region Constants
    public static final String ONBOARDING_KEY = "OnboardingVideoWelcomeMobile";
    /**
     * These keys are compared with VideoResponse.getVideoName in setupContext; only the
     * share-everywhere and video-visit keys produce a card, while the two onboarding keys make
     * setupContext return false.
     */
    public static final String MCN_ONBOARDING_KEY = "OnboardingVideoBedsideMobile";
    public static final String SHARE_EVERYWHERE_KEY = "ShareEverywhereHowToMobile";
    public static final String VIDEO_VISIT_KEY = "VideoVisitHowToMobile";
    //endregion
    private ImageView _thumbnailView;
    private TextView _titleText;
    private TextView _descriptionText;
    private TextView _collapseText;
    private ImageView _chevronImage;
    private LinearLayout _videoContainer;
    private EmbeddedVideoFragment _embeddedVideoFragment;
    private IComponentHost _componentHost;
    /**
     * Mirrors the visibility of _videoContainer and is changed only by collapseCard and
     * expandCard, so the toggle row knows which of the two to call next.
     */
    private boolean _isCollapsed = false;
    /**
     * Both stay empty until setupContext runs; the tap handler ignores taps while the URL is
     * blank, and _videoKey is the value reported to VideoResponseViewModel.
     */
    private String _videoURL = "";
    private String _videoKey = "";
    //region Custom View Creation Methods

    public VideoCardView(Context context) {
        super(context);
        this.shareInit();
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.shareInit();
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.shareInit();
    }

    /**
     * Inflates the view, sets click listeners and assigns references to internal views.
     */
    private void shareInit() {
        // The layout is inflated without a parent, so the layout params of its root are not
        // applied; the explicit MATCH_PARENT width and WRAP_CONTENT height passed to addView take
        // their place.
        CardView cardView = (CardView) LayoutInflater.from(this.getContext()).inflate(R.layout.wp_video_card_view, null);
        this.addView(cardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _titleText = cardView.findViewById(R.id.wp_video_title);
        _descriptionText = cardView.findViewById(R.id.wp_video_description);
        _thumbnailView = cardView.findViewById(R.id.wp_video_thumbnail);
        _chevronImage = cardView.findViewById(R.id.wp_video_chevron);
        _collapseText = cardView.findViewById(R.id.wp_video_collapse_text);

        LinearLayout collapseRow = cardView.findViewById(R.id.wp_video_collapse_row);
        // The whole row acts as the toggle, flipping between the two states according to
        // _isCollapsed.
        collapseRow.setOnClickListener(view -> {
            if (_isCollapsed) {
                expandCard();
            } else {
                collapseCard();
            }
        });

        _videoContainer = cardView.findViewById(R.id.wp_video_container);
        _videoContainer.setOnClickListener(view -> {
            // Taps do nothing until there is both a non-blank URL and a host, so setComponentHost
            // must be called before the first tap; each accepted tap builds a new fragment.
            if (!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {
                _embeddedVideoFragment = EmbeddedVideoFragment.getInstance(_videoURL);

                _embeddedVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                _componentHost.launchComponentFragment(_embeddedVideoFragment, NavigationType.ALERT);
                // Both calls use the key that setupContext chose for this card.
                VideoResponseViewModel.setVideoHandled(_videoKey);
                VideoResponseViewModel.logVideoView(_videoKey);
            }
        });
    }
    //endregion

    /**
     * Sets the ComponentHost to be used when launching a video to play.
     * @param componentHost Reference to the host that is used for navigation.
     */
    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }

    /**
     * Configures the view to represent the passed in VideoResponse object.
     * @param video Reference to the VideoResponse to be represented.
     * @return A boolean for whether or not the operation was successful.
     */
    public boolean setupContext(VideoResponse video) {
        // Returns false and leaves the labels unchanged when the video is null, its URL is blank,
        // or its name is not one of the two supported keys.
        if (video == null) return false;
        _videoURL = video.getVideoURL();
        if (StringUtils.isNullOrWhiteSpace(_videoURL)) return false;
        // Each supported case stores the key before the collapse state is applied below, so
        // collapseCard reports the right key.
        switch (video.getVideoName()) {
            case ONBOARDING_KEY:
                return false;
            case SHARE_EVERYWHERE_KEY:
                _videoKey = SHARE_EVERYWHERE_KEY;
                _titleText.setText(this.getContext().getString(R.string.wp_how_to_video_share_everywhere_title));
                _descriptionText.setText(this.getContext().getString(R.string.wp_how_to_video_share_everywhere_description));
                _thumbnailView.setBackground(this.getContext().getDrawable(R.drawable.thumbnail_shareeverywhere));
                break;
            case VIDEO_VISIT_KEY:
                _videoKey = VIDEO_VISIT_KEY;
                _titleText.setText(this.getContext().getString(R.string.wp_how_to_video_video_visit_title));
                _descriptionText.setText(this.getContext().getString(R.string.wp_how_to_video_video_visit_description));
                _thumbnailView.setBackground(this.getContext().getDrawable(R.drawable.thumbnail_videovisit));
                break;
            // Falls through to default, so this key is handled like an unknown name.
            case MCN_ONBOARDING_KEY:
                // not currently implemented
            default:
                return false;
        }

        // Going through collapseCard or expandCard keeps the text, chevron and _isCollapsed
        // consistent; starting collapsed also marks the video as handled.
        if (video.isVideoCollapsed()) {
            collapseCard();
        } else {
            expandCard();
        }
        return true;
    }

    /**
     * Applies custom UI modifications based on the passed in IPETheme.
     * @param theme IPETheme to use for color customization.
     */
    public void applyTheme(IPETheme theme) {
        _titleText.setTextColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        // A ColorStateList with a single empty state set matches every view state, so the chevron
        // gets the link color whatever its state.
        _chevronImage.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.LINK_COLOR)}));
        _collapseText.setTextColor(theme.getBrandedColor(this.getContext(), IPETheme.BrandedColor.LINK_COLOR));
    }

    /**
     * Button handler method that collapses a card.
     */
    private void collapseCard() {
        // GONE removes the video area from layout so the card shrinks; collapsing counts as
        // handling the video, just as playing it does.
        _videoContainer.setVisibility(GONE);
        _collapseText.setText(R.string.wp_how_to_see_more);
        _chevronImage.setScaleY(1.0f);
        VideoResponseViewModel.setVideoHandled(_videoKey);

        _isCollapsed = true;
    }

    /**
     * Button handler method that expands a card.
     */
    private void expandCard() {
        _videoContainer.setVisibility(VISIBLE);
        _collapseText.setText(R.string.wp_how_to_see_less);
        // A Y scale of -1 mirrors the chevron vertically, so it points the opposite way from the
        // collapsed state.
        _chevronImage.setScaleY(-1.0f);

        _isCollapsed = false;
    }
}
