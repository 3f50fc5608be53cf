/*
 * Bottom navigation bar for an onboarding page with four ActionButtons: back, next, an action
 * button and a how-to-video play button. Every constructor inflates the layout and wires each
 * button's click to the matching callback on the listener given in setUpContent; taps are dropped
 * while no listener is set. setUpContent applies default styles when the organization has a theme
 * and sets fixed button texts. Page code then adjusts titles, visibility and which button is
 * primary.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.ActionButton;

public class OnboardingNavigationControlView extends LinearLayout {

    /**
     * Identifies which button setPrimaryButton promotes to the primary style.
     */
    public enum OnboardingNavButtonType {
        BACK,
        NEXT,
        ACTION,
    }

    private ActionButton _actionButton;
    private ActionButton _backButton;
    private ActionButton _nextButton;
    private ActionButton _playButton;


    private UserContext _userContext;
    private IOnboardingNavigationListener _navigationListener;

    public OnboardingNavigationControlView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attr) {
        super(context, attr);
        shareInit();
    }

    public OnboardingNavigationControlView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        shareInit();
    }

    private void shareInit() {
        // A null root drops the layout's own params, so the view is added explicitly filling the
        // parent in both directions.
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_navigation_control, null);
        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _actionButton = (ActionButton) mainView.findViewById(R.id.wp_action_button);
        _backButton = (ActionButton) mainView.findViewById(R.id.wp_back_button);
        _nextButton = (ActionButton) mainView.findViewById(R.id.wp_next_button);
        _playButton = (ActionButton) mainView.findViewById(R.id.wp_play_button);

        _actionButton.setOnClickListener(view -> onActionTapped());
        _backButton.setOnClickListener(view -> onBackTapped());
        _nextButton.setOnClickListener(view -> onNextTapped());
        _playButton.setOnClickListener(view -> onPlayTapped());
    }

    /**
     * When a theme exists, applyTheme resets next to SECONDARY and the others to TERTIARY, so this
     * must run before setPrimaryButton or it overwrites the primary choice.
     */
    public void setUpContent(UserContext userContext, IOnboardingNavigationListener navigationListener) {
        _userContext = userContext;
        _navigationListener = navigationListener;
        applyTheme();
        setViewStrings();
    }

    /**
     * GONE rather than INVISIBLE, so the back button's space is released to the other buttons.
     */
    public void hideBack(){
        _backButton.setEnabled(false);
        _backButton.setVisibility(GONE);
    }

    /**
     * Enables and shows the action button; its text comes only from setActionTitle.
     */
    public void showAction() {
        _actionButton.setEnabled(true);
        _actionButton.setVisibility(VISIBLE);
    }

    public void showPlay() {
        _playButton.setEnabled(true);
        _playButton.setVisibility(VISIBLE);
    }

    public void setActionTitle(String title) {
        _actionButton.setText(title);
    }

    /**
     * Replaces the default next text set in setViewStrings, so it must be called after
     * setUpContent to stick.
     */
    public void setNextTitle(String title) {
        _nextButton.setText(title);
    }

    public void setNextButtonStyle(ActionButton.ButtonStyle buttonStyle){
        _nextButton.setStyle(buttonStyle);
    }

    /**
     * Only the chosen button is restyled, and the others keep their current styles. Any value
     * other than BACK or ACTION, including NEXT, promotes the next button.
     */
    public void setPrimaryButton(OnboardingNavButtonType buttonType) {
        switch (buttonType) {
            case BACK:
                _backButton.setStyle(ActionButton.ButtonStyle.PRIMARY);
                break;
            case ACTION:
                _actionButton.setStyle(ActionButton.ButtonStyle.PRIMARY);
                break;
            case NEXT:
            default:
                _nextButton.setStyle(ActionButton.ButtonStyle.PRIMARY);
                break;
        }
    }

    private void applyTheme() {
        // Without a user context, organization or theme, the buttons keep whatever enabled state
        // and style the layout gave them.
        if (_userContext != null && _userContext.getOrganization() != null && _userContext.getOrganization().getTheme() != null) {
            _nextButton.setEnabled(true);
            _nextButton.setStyle(ActionButton.ButtonStyle.SECONDARY);
            _backButton.setEnabled(true);
            _backButton.setStyle(ActionButton.ButtonStyle.TERTIARY);
            _actionButton.setEnabled(true);
            _actionButton.setStyle(ActionButton.ButtonStyle.TERTIARY);
            _playButton.setEnabled(true);
            _playButton.setStyle(ActionButton.ButtonStyle.TERTIARY);
        }
    }

    private void setViewStrings() {
        // The action button gets no default text here.
        _backButton.setText(R.string.wp_core_onboarding_back);
        _nextButton.setText(R.string.wp_core_onboarding_next);
        _playButton.setText(R.string.wp_core_onboarding_how_to_video);
    }

    /**
     * Each tap handler forwards to the listener and does nothing when none is set.
     */
    private void onActionTapped(){
        if(null == _navigationListener) return;

        _navigationListener.actionTapped();
    }

    private void onBackTapped(){
        if(null == _navigationListener) return;

        _navigationListener.backTapped();
    }

    private void onNextTapped(){
        if(null == _navigationListener) return;

        _navigationListener.nextTapped();
    }

    private void onPlayTapped(){
        if(null == _navigationListener) return;

        _navigationListener.playTapped();
    }
}
