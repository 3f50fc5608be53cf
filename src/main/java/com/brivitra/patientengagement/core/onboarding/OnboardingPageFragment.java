/*
 * Abstract base for one onboarding pager page that combines an upper image area, a title and
 * description block, and an OnboardingNavigationControlView. onCreateView binds the views, lets
 * subclasses inflate extra ones and falls back to the host fragment's page listener. It then reads
 * the arguments, fills text, theme, image and accessibility, and configures the navigation bar
 * from the page's position and the subclass hooks. Navigation taps go to the page listener, and
 * when a video key is given the page observes an activity-scoped VideoResponseViewModel and
 * reveals a play button once a URL arrives.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public abstract class OnboardingPageFragment extends Fragment implements IOnboardingNavigationListener, Observer<VideoResponse> {

    public static final String KEY_USER_CONTEXT = "Onboarding_UserContext";
    public static final String KEY_CAN_GO_BACK = "Onboarding_CanGoBack";
    public static final String KEY_IS_LAST = "Onboarding_IsLast";
    public static final String KEY_VIDEO_KEY = "Onboarding_VideoKey";

    protected ImageView _circleView;
    protected ImageView _imageView;
    protected FrameLayout _upperView;

    protected UserContext _userContext;
    protected OnboardingTextContentView _textContentView;
    protected OnboardingNavigationControlView _navigationControlView;
    protected IOnboardingPageFragmentListener _listener;
    protected IComponentHost _componentHost;

    /**
     * _canGoBack, _isLast and _videoKey keep these defaults only when there are no arguments;
     * otherwise getArgs replaces them, reading a missing boolean as false (so back is hidden) and
     * a missing video key as null.
     */
    protected boolean _canGoBack = true;
    protected boolean _isLast = false;
    protected String _videoKey = "";
    /**
     * Filled from the observed VideoResponse; playTapped launches nothing while it is blank.
     */
    private String _videoURL = "";

    /**
     * A blank video key is left out of the bundle, so getArgs reads null and no video lookup
     * starts.
     */
    protected static Bundle putArgs(UserContext userContext, boolean canGoBack, boolean isLast, String videoKey) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putBoolean(KEY_CAN_GO_BACK, canGoBack);
        args.putBoolean(KEY_IS_LAST, isLast);
        if(!StringUtils.isNullOrWhiteSpace(videoKey)) {
            args.putString(KEY_VIDEO_KEY, videoKey);
        }
        return args;
    }

    /**
     * Same bundle without any video key, so a page built this way never looks up a video or shows
     * the play button.
     */
    protected static Bundle putArgs(UserContext userContext, boolean canGoBack, boolean isLast) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putBoolean(KEY_CAN_GO_BACK, canGoBack);
        args.putBoolean(KEY_IS_LAST, isLast);
        return args;
    }

    /**
     * The steps here run in a fixed order: views are bound before setUpContent uses them, and
     * setUpContent calls getArgs, so _userContext, _isLast and _canGoBack are filled only for the
     * navigation-bar setup that follows it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.wp_core_onboarding_page, container, false);
        _upperView = layout.findViewById(R.id.wp_upper_view);
        _circleView = layout.findViewById(R.id.wp_circle_view);
        _imageView = layout.findViewById(R.id.wp_image_view);
        _textContentView = layout.findViewById(R.id.wp_onboarding_text_content);
        _navigationControlView = layout.findViewById(R.id.wp_onboarding_navigation_control);

        inflateExtraViews(inflater);

        //Without a listener set, use the parent host fragment's page listener.
        if(_listener == null && getParentFragment() instanceof OnboardingHostFragment) {
            OnboardingHostFragment hostFragment = (OnboardingHostFragment)getParentFragment();
            setListener(hostFragment.getOnboardingPageListener());
        }

        setUpContent(layout);
        // With a theme, this applies the default button styles, so setPrimaryButton must follow to
        // promote the chosen button.
        _navigationControlView.setUpContent(_userContext, this);
        _navigationControlView.setPrimaryButton(getPrimaryButton());

        // Example: on the last page the next button shows the complete string, and tapping it
        // dismisses the pager instead of advancing.
        if(_isLast) {
            _navigationControlView.setNextTitle(getDoneButtonString());
        } else {
            _navigationControlView.setNextTitle(getNextButtonString());
        }

        if(!_canGoBack) {
            _navigationControlView.hideBack();
        }

        if(!StringUtils.isNullOrWhiteSpace(getActionButtonString())) {
            _navigationControlView.setActionTitle(getActionButtonString());
            _navigationControlView.showAction();
        }

        // The view model is scoped to the activity, so pages share it; observing with the view
        // lifecycle owner stops updates when this view is destroyed, and results arrive in
        // onChanged.
        if(!StringUtils.isNullOrWhiteSpace(_videoKey)) {
            VideoResponseViewModel videoResponseViewModel = ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class);
            videoResponseViewModel.loadVideoLink(_userContext, _videoKey).observe(getViewLifecycleOwner(), this);
        }

        return layout;
    }

    /**
     * Overrides must call super, because getArgs inside it fills the fields the rest of
     * onCreateView relies on.
     */
    @CallSuper
    public void setUpContent(View layout) {
        getArgs();
        setViewStrings();
        applyTheme(layout);
        setImages();
        setUpAccessibility();
    }

    public void getArgs() {
        Bundle args = getArguments();
        if(args != null) {
            _userContext = args.getParcelable(KEY_USER_CONTEXT);
            _canGoBack = args.getBoolean(KEY_CAN_GO_BACK);
            _isLast = args.getBoolean(KEY_IS_LAST);
            _videoKey = args.getString(KEY_VIDEO_KEY);
        }
    }

    protected void setViewStrings() {
        _textContentView.setViewStrings(getTitle(), getDescription());
    }

    /**
     * No-op by default; pages that show an action button override this.
     */
    @Override
    public void actionTapped() {

    }

    @Override
    @CallSuper
    public void backTapped() {
        // Back and next do nothing when no listener was set or found.
        if(_listener != null) {
            _listener.back();
        }
    }

    @Override
    @CallSuper
    public void nextTapped() {
        if(_listener != null) {
            // On the last page, next closes the pager with actionTaken false; otherwise it
            // advances one page.
            if(_isLast) {
                _listener.dismissPager(false);
            } else {
                _listener.next();
            }
        }
    }

    @Override
    public void playTapped() {
        // Needs both a loaded URL and a component host; the host is set only through
        // setComponentHost, so without that call the play button has no effect.
        if (!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {
            EmbeddedVideoFragment embeddedVideoFragment = EmbeddedVideoFragment.getInstance(_videoURL);
            //Launch the video as an untitled dialog over the onboarding page
            embeddedVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            _componentHost.launchComponentFragment(embeddedVideoFragment, NavigationType.ALERT);
            // The handled flag and the view log use a fixed welcome-video key rather than
            // _videoKey.
            VideoResponseViewModel.setVideoHandled("OnboardingVideoWelcomeMobile");
            VideoResponseViewModel.logVideoView("OnboardingVideoWelcomeMobile");
        }
    }

    /**
     * Hook called after the standard views are bound and before content setup, so views added here
     * exist for the later steps.
     */
    protected void inflateExtraViews(LayoutInflater inflater) {

    }

    protected void applyTheme(View layout) {
        // With no organization theme, the layout keeps its default colors; otherwise the
        // background and header take branded colors and the circle is drawn at 10% opacity.
        if (_userContext != null && _userContext.getOrganization() != null) {
            IPETheme theme = _userContext.getOrganization().getTheme();

            if(theme == null) return;

            layout.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            _upperView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
            _circleView.setAlpha(0.1f);
            _textContentView.applyTheme(theme);
        }
    }

    protected void setImages(){
        _imageView.setImageDrawable(getImage());
    }

    /**
     * Blank by default, so onCreateView never calls showAction for the base page.
     */
    protected String getActionButtonString(){
        return "";
    }

    protected OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButton(){
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    protected String getNextButtonString(){
        return getResources().getString(R.string.wp_core_onboarding_next);
    }

    protected String getDoneButtonString(){
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }

    /**
     * Null by default, which clears the page image in setImages.
     */
    @Nullable
    protected Drawable getImage(){
        return null;
    }

    protected String getTitle() {
        return "";
    }

    protected String getDescription() {
        return "";
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        // A null response is ignored, and a blank URL leaves the play button as it is.
        if (videoResponse == null) { return; }
        _videoURL = videoResponse.getVideoURL();
        if (!StringUtils.isNullOrWhiteSpace(_videoURL)) {
            _navigationControlView.showPlay();
        }
    }

    public void setListener(IOnboardingPageFragmentListener listener) {
        _listener = listener;
    }

    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Hook that runs last in setUpContent, after strings, theme and images are in place.
     */
    public void setUpAccessibility(){}
}
