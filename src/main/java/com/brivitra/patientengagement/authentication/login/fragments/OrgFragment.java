/*
 * Shows one organization's login screen: the org logo or its brand name, an info banner,
 * quick-login and SAML buttons, a username/password form, help links and extra feature tiles. The
 * fragment keeps only the org id in its arguments. Each time it needs the OrganizationLogin it
 * looks it up again in an OrganizationLoginListModel shared with the hosting activity, so it
 * always works from the latest published list. The first view creation and every list change call
 * refreshUi, which rebuilds all dynamic views, picks which login group is visible, and may open a
 * custom login web page or a biometric or passcode prompt. Results come back through a local SAML
 * broadcast, onActivityResult and PasscodeDialogFragment callbacks, and each path ends in a
 * LoginHelper token login.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.tokens.RestrictedAccessTokenStore;
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity;
import com.brivitra.patientengagement.authentication.login.activities.SAMLLoginActivity;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLoginListModel;
import com.brivitra.patientengagement.authentication.login.models.dto.BannerFeature;
import com.brivitra.patientengagement.authentication.login.models.dto.LoginMethod;
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.LoginLinkHandler;
import com.brivitra.patientengagement.authentication.login.views.UsernameAndLoginContainer;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;

import java.util.List;

/**
 * A fragment which represents a single organization's custom login data and UI.
 */
public class OrgFragment extends Fragment implements Observer<List<OrganizationLogin>>, PasscodeDialogFragment.PasscodeCallback {
    /**
     * Represents which group is active.
     */
    private enum LoginOption {
        NOTSET, // The initial setting (no login has been set)
        SECONDARY, // Secondary login options are displayed
        USERNAME_PASSWORD, // Username/password are displayed
        HIDE_ALL, // Neither options are displayed
    }

    private ImageLoaderImageView orgLogo;
    private TextView backupName;

    private LinearLayout helpContainer;

    private LinearLayout secondaryLoginList;
    private UsernameAndLoginContainer usernamePasswordContainer;
    private View secondaryLoginGroup;
    private TextView changeModesText;
    private LinearLayout methodContent;
    private LinearLayout featureContainer;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it receives SAML
     * results for the whole fragment lifetime, not only while a view exists.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Obtained with the activity as scope, so every fragment of the same activity shares one list.
     * It stays null if onCreate ran without an activity, and getOrganization then returns null.
     */
    private OrganizationLoginListModel viewModel;

    private View infoBanner;
    private TextView infoBannerText;
    private ImageView infoBannerIcon;
    /**
     * Stays NOTSET until the user picks a group or a lockout resets it. While it is NOTSET, every
     * refreshUi recomputes the preferred group, so a list update can still change the default. The
     * lockout paths set it back to NOTSET to force that recomputation.
     */
    private LoginOption selectedLoginOption = LoginOption.NOTSET;

    /**
     * Set before any condition is checked in tryCustomLogin. The custom page is therefore tried at
     * most once per fragment instance, even when the first try found no custom URL.
     */
    private boolean customLoginStarted = false;
    /**
     * True from the start of animateHeight until its end callback. setLoginOption ignores requests
     * while it is set, so a second tap during the 300 ms transition is dropped rather than queued.
     */
    private boolean isAnimating = false;

    /**
     * Builds one button for secondaryLoginList. isPrimary selects the organization's positive
     * background and text colors, otherwise its neutral colors. The icon is recolored opaque white
     * whichever style is used.
     */
    private View createSecondaryButton(@NonNull final OrganizationLogin login, @NonNull String text,
                                       @NonNull IImageDataSource icon, boolean isPrimary) {
        View button = LayoutInflater.from(getContext()).inflate(R.layout.wp_login_secondary_button, null);

        Drawable background = getResources().getDrawable(R.drawable.wp_login_button);
        // mutate gives this drawable its own state, so the tint set below does not spread to other
        // buttons inflated from the same resource.
        background.mutate();

        if(isPrimary) {
            background.setTint(login.getPositiveButtonColor());
        } else {
            background.setTint(login.getNeutralButtonColor());
        }

        button.setBackground(background);

        ImageLoaderImageView buttonIcon = button.findViewById(R.id.wp_button_icon);
        // The processor runs on each loaded bitmap before it is shown. It tints remote icons of
        // any color white so they match the button text.
        buttonIcon.setImage(icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
            @Override
            public Drawable processImage(BitmapDrawable loadedImage) {
                UiUtil.colorifyDrawable(loadedImage, 0xFFFFFFFF);
                return loadedImage;
            }
        });

        TextView buttonText = button.findViewById(R.id.wp_button_text);
        buttonText.setText(text);

        if(isPrimary) {
            buttonText.setTextColor(login.getPositiveButtonTextColor());
        } else {
            buttonText.setTextColor(login.getNeutralButtonTextColor());
        }

        return button;
    }

    /**
     * Builds one feature tile. Unlike the login buttons, its icon is tinted with the
     * organization's primary color, so tiles follow the org branding.
     */
    private View createFeatureView(@NonNull String name, @NonNull final OrganizationLogin login,
                                   @NonNull IImageDataSource icon) {
        View feature = LayoutInflater.from(getContext()).inflate(R.layout.wp_login_extra_features, null);

        ImageLoaderImageView featureIcon = feature.findViewById(R.id.wp_feature_icon);
        featureIcon.setImage(icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
            @Override
            public Drawable processImage(BitmapDrawable loadedImage) {
                UiUtil.colorifyDrawable(loadedImage, login.getPrimaryColor());
                return loadedImage;
            }
        });

        TextView featureText = feature.findViewById(R.id.wp_feature_name);
        featureText.setText(name);

        return feature;
    }

    /**
     * Only the org id goes into the arguments, so recreation needs no serialized
     * OrganizationLogin; getOrganization looks the object up again by this id. The "Org_Id" key
     * must match the one read in getOrganization.
     */
    public static OrgFragment newInstance(OrganizationLogin login) {
        OrgFragment frag = new OrgFragment();

        Bundle args = new Bundle();
        args.putString("Org_Id", login.getOrgId());
        frag.setArguments(args);

        return frag;
    }

    /**
     * Animates the height of {@link OrgFragment#methodContent}.
     * @param fromHeight The initial height.
     * @param toHeight The final height.
     */
    private void animateHeight(int fromHeight, int toHeight) {
        // Set before the animator starts, so setLoginOption stays blocked for the whole run. It is
        // cleared only in onAnimationEnd.
        isAnimating = true;

        ValueAnimator anim = ValueAnimator.ofInt(fromHeight, toHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated value as a fixed pixel height on
                // methodContent. For example, going from 400 to 250 over 300 ms, the default
                // accelerate-decelerate curve is exactly halfway at 150 ms, giving a height of
                // 325.
                int val = (Integer)animation.getAnimatedValue();

                ViewGroup.LayoutParams params = methodContent.getLayoutParams();
                params.height = val;
                methodContent.setLayoutParams(params);
            }
        });

        // Animation listener to keep track on when animations are running
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        anim.setDuration(300L);
        anim.start();
    }

    /**
     * Adds a feature view to {@link OrgFragment#featureContainer}.
     * @param view
     */
    private void addFeatureView(View view) {
        // Full width and natural height. featureContainer stacks the tiles in the order they are
        // added.
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        featureContainer.addView(view, params);
    }

    /**
     * Shows a fading animation on a view.
     * @param view The view to fade.
     * @param fadeIn
     */
    private void fadeView(final View view, final boolean fadeIn) {
        // Made visible first so that a fade-out can be seen at all; a fade-in on a GONE view would
        // otherwise animate nothing.
        view.setVisibility(View.VISIBLE);

        AlphaAnimation anim = fadeIn ? new AlphaAnimation(0.0F, 1.0F) : new AlphaAnimation(1.0F, 0.0F);
        anim.setDuration(300L);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a fade-out ends hidden. A fade-in leaves the view VISIBLE at full alpha
                // when the animation ends.
                if (!fadeIn) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        view.startAnimation(anim);
    }

    /**
     * Sets visibility for the appropriate homescreen login options.
     * @param loginOption The options to display
     * @param animate If true, this will be animated
     * @param announce If true, this will announce itself for accessibility.
     */
    private void setLoginOption(LoginOption loginOption, boolean animate, boolean announce) {
        // Requests made during a height animation are dropped, not deferred.
        if (isAnimating) {
            return;
        }

        // Asking for the group already selected does nothing. NOTSET never equals a real group, so
        // the calls made during initialization always proceed.
        if (selectedLoginOption == loginOption) {
            return;
        }

        // Both heights stay 0 for HIDE_ALL, so that case never animates the height.
        int initialHeight = 0;
        int newHeight = 0;

        // HIDE_ALL leaves this empty, so the toggle text ends up blank as well as hidden.
        String changeModesMessage = "";

        if (loginOption == LoginOption.USERNAME_PASSWORD) {
            // getHeight returns the last laid-out size. A group that has never been laid out
            // reports 0, and that later turns off the height animation.
            initialHeight = secondaryLoginGroup.getHeight();
            usernamePasswordContainer.setVisibility(View.VISIBLE);
            secondaryLoginGroup.setVisibility(View.GONE);
            newHeight = usernamePasswordContainer.getHeight();

            if(animate) {
                fadeView(usernamePasswordContainer, true);
            }

            changeModesMessage = getResources().getString(R.string.wp_login_use_other_options);
            // The toggle to other options shows only if the org has at least one non-password
            // method to switch to.
            changeModesText.setVisibility(getOrganization().hasAnyLoginMethod(getContext()) ? View.VISIBLE : View.GONE);
            if(announce && AccessibilityUtil.isTalkBackEnabled(getContext())) {
                // After a switch the user made, TalkBack focus moves to the first child of the
                // username/password form.
                usernamePasswordContainer.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else if (loginOption == LoginOption.SECONDARY) {
            initialHeight = usernamePasswordContainer.getHeight();
            usernamePasswordContainer.setVisibility(View.GONE);
            secondaryLoginGroup.setVisibility(View.VISIBLE);
            newHeight = secondaryLoginGroup.getHeight();

            if(animate) {
                fadeView(secondaryLoginGroup, true);
            }

            String usernameText = getOrganization().getUsernameText(getContext());
            String passwordText = getOrganization().getPasswordText(getContext());
            // The toggle message embeds the org-specific labels for the username and password
            // fields.
            changeModesMessage = getResources().getString(R.string.wp_login_use_username_or_password, usernameText, passwordText);
            // Here the toggle back to the form shows only if the phonebook entry allows
            // username/password login.
            changeModesText.setVisibility(getOrganization().getPhonebookEntry().isUsernamePasswordLoginAllowed() ? View.VISIBLE : View.GONE);
            if(announce && AccessibilityUtil.isTalkBackEnabled(getContext())) {
                // Focus goes to the first button in the list. populateLoginButtons adds the
                // biometric button first when it exists, so that button takes focus.
                secondaryLoginList.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else if(loginOption == LoginOption.HIDE_ALL) {
            usernamePasswordContainer.setVisibility(View.GONE);
            secondaryLoginGroup.setVisibility(View.GONE);
            changeModesText.setVisibility(View.GONE);
        }

        // Skipped when either height is 0, as on the first layout or for HIDE_ALL; the switch is
        // then instant.
        if(animate && initialHeight != 0 && newHeight != 0) {
            animateHeight(initialHeight, newHeight);
        }

        changeModesText.setText(changeModesMessage);
        // Replaced on every call. A tap switches to the other group: from USERNAME_PASSWORD to
        // SECONDARY, and from any other group to USERNAME_PASSWORD. The tap always animates and
        // announces, so it is recorded as a user choice.
        changeModesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginOption opt = LoginOption.SECONDARY;
                if(loginOption == LoginOption.USERNAME_PASSWORD) {
                    opt = LoginOption.SECONDARY;
                } else {
                    opt = LoginOption.USERNAME_PASSWORD;
                }
                setLoginOption(opt, true, true);
            }
        });

        // If announce is true, we are selecting the option, so save the value
        // If announce is false, this is just initializing the layout, so we don't want to reset it
        // if it has been set
        if(announce || selectedLoginOption != LoginOption.NOTSET) {
            // For example, the first refreshUi calls with SECONDARY and announce false, so the
            // field stays NOTSET. A later tap stores USERNAME_PASSWORD, and after that refreshUi
            // no longer chooses a default.
            selectedLoginOption = loginOption;
        }
    }

    /**
     * Called when the user clicks on a feature view.
     *
     * @param feature The feature.
     * @param view    The view.
     */
    private void onExtraFeatureClicked(BannerFeature feature, View view) {
        // Feature URLs and SAML URLs both go through onUrlSelected, so LoginLinkHandler decides
        // how each link opens.
        String url = feature.getUrl();
        onUrlSelected(url);
    }

    /**
     * Called when the user clicks on a saml option.
     *
     * @param method The saml method.
     * @param view   The view.
     */
    private void onSamlProviderClicked(LoginMethod method, View view) {
        String url = method.getUrl();
        onUrlSelected(url);
    }

    /**
     * Creates a help view.
     * @param name The text to use on the view.
     * @param login The login which contains the color.
     * @param icon The icon to use.
     * @return The view to add to the {@link OrgFragment#helpContainer}.
     */
    private View createHelpView(String name, final OrganizationLogin login, IImageDataSource icon) {
        // Builds a help item. Like a feature tile, its icon takes the org primary color, but
        // addHelpView lays it out with weight instead of stacking it.
        View helpItem = LayoutInflater.from(getContext()).inflate(R.layout.wp_login_help, null);
        ImageLoaderImageView logo = helpItem.findViewById(R.id.wp_help_icon);
        logo.setImage(icon, null, null, null, new ImageLoaderImageView.IImageProcessor() {
            @Override
            public Drawable processImage(BitmapDrawable loadedImage) {
                UiUtil.colorifyDrawable(loadedImage, login.getPrimaryColor());
                return loadedImage;
            }
        });
        TextView nameText = helpItem.findViewById(R.id.wp_help_name);
        nameText.setText(name);

        return helpItem;
    }

    /**
     * Tries to pop up biometrics or passcode login.
     */
    private void promptQuickLogin() {
        // Without branding data no automatic prompt is shown.
        if(!getOrganization().isHasBrandingData()) {
            return;
        }

        // tryAutoSelect on the shared model decides whether a prompt is shown at all. When both
        // biometrics and a passcode are set up, biometrics wins. When neither is set up, nothing
        // shows.
        if(viewModel.tryAutoSelect(getContext())) {
            if(getOrganization().getPhonebookEntry().hasBiometricsSetUp(getContext())) {
                promptBiometrics();
            } else if(getOrganization().getPhonebookEntry().hasPasscodeSetUp()) {
                showPasscodeDialog();
            }
        }
    }

    /**
     * Adds a help view to {@link OrgFragment#helpContainer}.
     * @param view
     */
    private void addHelpView(View view) {
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                          LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every help item gets weight 1 with full width, so the container shares its space equally
        // among the items.
        params.weight = 1.0f;
        helpContainer.addView(view, params);
    }

    /**
     * Updates the {@link OrgFragment#infoBanner}.
     * @param org
     */
    private void updateInfoBanner(OrganizationLogin org) {
        // The banner shows only when the org has short text. It becomes clickable only when there
        // is also long text or a banner to open.
        if(org.hasShortText()) {
            infoBanner.setVisibility(View.VISIBLE);
            View.OnClickListener listener = null;

            SpannableString text;
            if(org.hasLongTextOrBanner()) {
                String textString = org.getShortTextTruncated(getContext());
                // The same template is formatted twice: once with the truncated text and once with
                // an empty argument. The empty-argument result is the fixed "tap for more" part,
                // which is then found inside the full string.
                String openAddition = getResources().getString(R.string.wp_login_banner_tap_for_more, textString);
                String justLink = getResources().getString(R.string.wp_login_banner_tap_for_more, "");

                text = new SpannableString(openAddition);

                // This relies on the empty-argument result appearing inside the full string. If
                // the full string has 20 characters and the fixed part is 12 characters long,
                // starting at index 8, then both spans cover characters 8 to 20.
                int index = openAddition.indexOf(justLink);
                int end = index + justLink.length();

                // Add in color
                text.setSpan(new ForegroundColorSpan(org.getLinkColor()), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Add in bold
                text.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBannerClicked(v);
                    }
                };
            } else {
                text = new SpannableString(org.getShortTextTruncated(getContext()));
            }

            // In the short-only case the listener is null, which clears any earlier handler, so a
            // banner that lost its long text stops reacting to taps.
            infoBanner.setOnClickListener(listener);
            infoBannerText.setText(text);
            // A warning banner gets the warning color and the gray icon. Otherwise it gets the
            // information color and the outline icon.
            infoBanner.setBackgroundColor(org.isWarningBanner() ? org.getBannerWarningColor() : org.getBannerInformationColor());

            infoBannerIcon.setImageDrawable(getResources().getDrawable(org.isWarningBanner() ? R.drawable.wp_information_circle_gray : R.drawable.wp_information_circle_outline));
        } else {
            // All three are reset so that a reused view shows no stale text and keeps no old click
            // handler.
            infoBanner.setVisibility(View.GONE);
            infoBannerText.setText("");
            infoBanner.setOnClickListener(null);
        }
    }

    /**
     * Gets the appropriate org we are displaying details for.
     *
     * @return The organization.
     */
    private OrganizationLogin getOrganization() {
        // Returns null before onCreate has obtained the model, or when it ran without an activity.
        if (viewModel == null) {
            return null;
        }

        if (getArguments() != null && getArguments().containsKey("Org_Id")) {
            String id = getArguments().getString("Org_Id");
            // Looked up on every call, so the result follows the latest list the model holds.
            return viewModel.findLogin(id);
        }

        return null;
    }

    /**
     * Adds a button to the {@link OrgFragment#secondaryLoginList}.
     * @param loginButton The button to add.
     */
    private void addLoginButton(View loginButton) {
        int margin = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int space = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);
        // The first button in the list gets no top margin and every later one gets the spacing.
        // With a spacing of 8 px, buttons two through n each have 8 px above them.
        int topMargin = secondaryLoginList.getChildCount() == 0 ? 0 : space;
        LinearLayout.LayoutParams params = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, topMargin, margin, 0);

        secondaryLoginList.addView(loginButton, params);
    }

    private void populateFeatures(final OrganizationLogin org) {
        // Cleared first so that repeated refreshes do not duplicate tiles.
        featureContainer.removeAllViews();

        // Add in the covid status view
        if(RestrictedAccessTokenStore.hasTokens(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus,
                                                org.getOrgId())) {
            // The covid tile is added only when restricted access tokens exist for this org and
            // both component APIs are registered. A widget that comes back null adds nothing, not
            // even the separator.
            IInfectionControlComponentAPI infectionControlAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

            if(infectionControlAPI != null && myChartRefAPI != null) {
                View covidView = infectionControlAPI.makePreloginCovidStatusWidget(getContext(), getActivity(),
                                                                                   org.getPhonebookEntry(),
                                                                                   myChartRefAPI.getDefaultTheme());
                if(covidView != null) {
                    // A 2 px light grey line placed in front of the covid widget.
                    View separator = new View(getContext());
                    separator.setLayoutParams(
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                          2));
                    separator.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                                                                          R.color.wp_VeryLightGrey,
                                                                          null));
                    featureContainer.addView(separator);

                    addFeatureView(covidView);
                }
            }
        }

        // One tile for each feature. The icon URL is read only when the image loader asks for it,
        // and a tap goes to onExtraFeatureClicked.
        for (final BannerFeature feature : org.getFeatures()) {
            View featureView = createFeatureView(feature.getName(), org, new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return feature.getImageUrl();
                }
            });

            addFeatureView(featureView);

            featureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrgFragment.this.onExtraFeatureClicked(feature, v);
                }
            });
        }
    }

    /**
     * Called by the logo's loading listener. The org name in text form will show instead of the logo.
     */
    private void showBackupName() {
        // Swaps the logo for the brand name text. refreshUi sets the text and hides it again on
        // every refresh.
        backupName.setVisibility(View.VISIBLE);
        orgLogo.setVisibility(View.GONE);
    }

    /**
     * Must run before refreshUi, because every later method uses these fields.
     */
    private void bindViews(@NonNull View view) {
        infoBanner = view.findViewById(R.id.wp_info_banner);
        infoBannerText = view.findViewById(R.id.wp_info_banner_text);
        infoBannerIcon = view.findViewById(R.id.wp_info_banner_icon);
        orgLogo = view.findViewById(R.id.wp_org_logo);
        backupName = view.findViewById(R.id.wp_org_backup_name);

        secondaryLoginGroup = view.findViewById(R.id.wp_secondary_login_group);
        secondaryLoginList = view.findViewById(R.id.wp_secondary_login_list);

        changeModesText = view.findViewById(R.id.wp_change_modes);
        methodContent = view.findViewById(R.id.wp_method_content);
        usernamePasswordContainer = view.findViewById(R.id.wp_username_password);

        helpContainer = view.findViewById(R.id.wp_help_container);

        featureContainer = view.findViewById(R.id.wp_feature_container);
    }

    private void populateHelp(final OrganizationLogin org) {
        // Cleared before the host check, so a missing host leaves no help items at all.
        helpContainer.removeAllViews();
        IAuthenticationComponentHostingApplication loginHostInterface = IAuthenticationComponentHostingApplication.getInstance();
        if(loginHostInterface == null) {
            return;
        }

        // The sign-up item is shown only if the host reports that it can launch the workflow for
        // this phonebook entry.
        if(loginHostInterface.canLaunchSignUpWorkflow(getContext(), org.getPhonebookEntry())) {
            String helpName = getResources().getString(R.string.wp_login_sign_up);
            View signUp = createHelpView(helpName,
                                         org,
                                         new LocalImageDataSource(getContext(), R.drawable.wp_person_with_plus));
            addHelpView(signUp);
            signUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrgFragment.this.onSignUpClicked(view);
                }
            });
        }
    }

    private void onBannerClicked(View view) {
        openOrgInfo();
    }

    private void populateLoginButtons(final OrganizationLogin org) {
            // Rebuilt from scratch in a fixed order: biometrics, then passcode, then SAML methods.
            // onResume also calls this method.
            secondaryLoginList.removeAllViews();

            if (org.getPhonebookEntry().hasBiometricsSetUp(getContext())) {
                // The icon is mutated and tinted white before it is wrapped, so the shared
                // resource keeps its original color.
                BitmapDrawable biometricIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_icon_biometric);
                biometricIcon.mutate();
                biometricIcon.setTint(getResources().getColor(R.color.wp_White));

                String biometricText = getResources().getString(R.string.wp_login_login_with_biometrics);
                View biometricButton = createSecondaryButton(org,
                        biometricText,
                        new LocalImageDataSource(biometricIcon),
                        true);
                biometricButton.setOnClickListener(new
                                                           View.OnClickListener() {
                                                               @Override
                                                               public void onClick(View v) {
                                                                   OrgFragment.this.onBiometricClicked(v);
                                                               }
                                                           });
                addLoginButton(biometricButton);
            }

            if (org.getPhonebookEntry().hasPasscodeSetUp()) {
                BitmapDrawable passcodeIcon = (BitmapDrawable) getResources().getDrawable(R.drawable.wp_icon_keypad);
                passcodeIcon.mutate();
                passcodeIcon.setTint(getResources().getColor(R.color.wp_White));

                String passcodeText = getResources().getString(R.string.wp_login_login_with_passcode);
                View passcodeButton = createSecondaryButton(org,
                        passcodeText,
                        new LocalImageDataSource(passcodeIcon),
                        true);
                passcodeButton.setOnClickListener(new
                                                          View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  OrgFragment.this.onPasscodeClicked(v);
                                                              }
                                                          });


                addLoginButton(passcodeButton);
            }

            // Methods that fail isSamlNavigation get no button. For methods that pass,
            // isNonSamlNavigation picks the style: true gives the positive colors and false gives
            // the neutral colors.
            for (final LoginMethod method : org.getMethods()) {
                // Skip over external saml providers
                if (!SAMLLoginActivity.isSamlNavigation(method)) {
                    continue;
                }

                boolean isFirstParty = SAMLLoginActivity.isNonSamlNavigation(method);
                View samlButton = createSecondaryButton(org,
                        method.getName(),
                        new ICacheableImageDataSource() {

                            @Override
                            public String getImageURL() {
                                return method.getImageUrl();

                            }
                        },
                        isFirstParty);
                addLoginButton(samlButton);

                samlButton.setOnClickListener(new
                                                      View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              OrgFragment.this.onSamlProviderClicked(method, v);
                                                          }
                                                      });

            }
        }

    /**
     * Opens the org's custom login web page only when all of these hold: the application API
     * exists, its app check passes, the branded org id equals this org id, and the phonebook entry
     * has a non-blank custom login URL. Returns true only when the activity was started.
     */
    private boolean tryCustomLogin() {
        if(customLoginStarted) {
            return false;
        }

        customLoginStarted = true;
        IApplicationComponentAPI appInfo = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if(appInfo != null && appInfo.isEpicSubmittedApp() && appInfo.getBrandedAppOrgId(getContext()).equals(getOrganization().getOrgId())
                && !StringUtils.isNullOrWhiteSpace(getOrganization().getPhonebookEntry().getCustomLoginUrl())) {
            String customLoginUrl = getOrganization().getPhonebookEntry().getCustomLoginUrl();
            // The flags tell the page what is set up: passcode=1 when a passcode is set up,
            // biologin=1 when biometrics are. The page can ask back for either prompt, and
            // onActivityResult handles that request.
            if(getOrganization().getPhonebookEntry().hasPasscodeSetUp()) {
                customLoginUrl = WebUtil.addQueryParamToUrl(customLoginUrl, "passcode", "1");
            }

            if(getOrganization().getPhonebookEntry().hasBiometricsSetUp(getContext())) {
                customLoginUrl = WebUtil.addQueryParamToUrl(customLoginUrl, "biologin", "1");
            }

            // The allowed hosts are copied into an array for createIntent, in the collection's
            // iteration order.
            String[] srcUrls = new String[getOrganization().getPhonebookEntry().getAllowedHosts().size()];
            int index = 0;
            for(String host : getOrganization().getPhonebookEntry().getAllowedHosts()) {
                srcUrls[index] = host;
                index++;
            }

            Intent intent = PreloginInternalWebViewActivity.createIntent(getContext(),
                                                                         customLoginUrl,
                                                                         srcUrls);
            // The request code 999 must match the check in onActivityResult.
            startActivityForResult(intent, 999);

            return true;
        }
        return false;
    }

    /**
     * Opens the org info if the user taps on the banner.
     */
    private void openOrgInfo() {
        // Both checks match updateInfoBanner, where the banner is clickable only with long text or
        // a banner.
        if(getOrganization() == null) {
            return;
        }

        if(!getOrganization().hasLongTextOrBanner()) {
            return;
        }

        LoginLinkHandler.handleLink(getContext(),
                                    getOrganization(),
                                    getOrganization().getLoginUrl());
    }

    private void onSignUpClicked(@NonNull View button) {
        launchSignUp();
    }

    /**
     * Shows a biometric popup.
     */
    private void promptBiometrics() {
        // The prompt is titled with the org brand name from the phonebook entry.
        BiometricUtils.showBiometricPrompt(getActivity(),
                                           getOrganization().getPhonebookEntry().getMyChartBrandName(),
                                           new BiometricUtils.IOnBiometricLogin() {
                                        @Override
                                        public void onSuccess() {
                                            // On success the host supplies the stored username and
                                            // device token for this org. They are passed with a
                                            // final flag of true, while the passcode path passes
                                            // false.
                                            IAuthenticationComponentHostingApplication loginInterface = IAuthenticationComponentHostingApplication.getInstance();
                                            if(loginInterface == null) {
                                                return;
                                            }

                                            String username = loginInterface.getDeviceTokenLoginUsername(getOrganization().getOrgId());
                                            String deviceToken = loginInterface.getDeviceLoginToken(getOrganization().getOrgId());
                                            LoginHelper.loginWithDeviceToken(getContext(), getOrganization(), username, deviceToken, true);
                                        }

                                        @Override
                                        public void onMaxAttempts() {
                                            IAuthenticationComponentHostingApplication loginInterface = IAuthenticationComponentHostingApplication.getInstance();
                                            if(loginInterface == null) {
                                                return;
                                            }

                                            // After too many failed attempts the host is told
                                            // first. Then an alert is shown, the group choice is
                                            // reset, and the screen is rebuilt so the buttons
                                            // match whatever setup remains.
                                            loginInterface.onMaxAttemptsReachedForBiometrics(getActivity(),
                                                                                             getOrganization().getOrgId());
                                            AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(getContext(),
                                                               (IPETheme) null,
                                                               (String) null,
                                                               getResources().getString(R.string.wp_login_new_alert_biometric_changed_error),
                                                               true);

                                            dialog.addOKButton(getContext(), null);
                                            dialog.show(getChildFragmentManager(), null);

                                            selectedLoginOption = LoginOption.NOTSET;
                                            refreshUi();
                                        }
                                    });
    }

    /**
     * Prompts biometrics.
     * @param button The button that triggered this call.
     */
    private void onBiometricClicked(@NonNull View button) {
        promptBiometrics();
    }

    private void showPasscodeDialog() {
        // Shown in the child fragment manager so that onAttachFragment can connect this fragment
        // as the dialog's callback.
        PasscodeDialogFragment.newInstance(getOrganization().getPrimaryColor(),
                                           getOrganization().getOrgId()).show(getChildFragmentManager(),
                                                                              null);
    }

    /**
     * Prompts the user for their passcode.
     * @param button The button that triggered this call.
     */
    private void onPasscodeClicked(@NonNull View button) {
        showPasscodeDialog();
    }

    private void launchSignUp() {
        // Does nothing when no host application is registered.
        IAuthenticationComponentHostingApplication loginInterface = IAuthenticationComponentHostingApplication.getInstance();
        if(loginInterface == null) {
            return;
        }
        loginInterface.launchSignUpWorkflow(getActivity(), getOrganization().getPhonebookEntry());
    }

    /**
     * Refresh order: banner, logo, buttons, form, help, features, default group, custom login,
     * then quick prompt. The default group is chosen only after the views it measures and focuses
     * have been populated.
     */
    private void refreshUi() {
        if(getOrganization() == null) {
            return;
        }

        updateInfoBanner(getOrganization());
        // Installed before setImage so the loader can fall back to the text name.
        orgLogo.setLoadingListener(() -> showBackupName());

        String orgName = getOrganization().getPhonebookEntry().getMyChartBrandName();
        backupName.setText(orgName);
        // Hidden on every refresh so that an earlier fallback does not stay visible once a logo
        // loads.
        backupName.setVisibility(View.GONE);

        orgLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        orgLogo.setContentDescription(orgName);
        orgLogo.setVisibility(View.VISIBLE);

        orgLogo.setImage(getOrganization().getOrgLogoDataSource(getContext()),
                         null,
                         null,
                         null,
                         null,
                         false);

        populateLoginButtons(getOrganization());
        usernamePasswordContainer.populate(getOrganization());
        populateHelp(getOrganization());
        populateFeatures(getOrganization());

        if (selectedLoginOption == LoginOption.NOTSET) {
            // For example, an org with any secondary method gets SECONDARY. An org with none but
            // with password login allowed gets USERNAME_PASSWORD. An org with neither gets
            // HIDE_ALL.
            LoginOption preferredOption = getOrganization().hasAnyLoginMethod(getContext()) ?
                    LoginOption.SECONDARY :
                    getOrganization().getPhonebookEntry().isUsernamePasswordLoginAllowed() ?
                            LoginOption.USERNAME_PASSWORD :
                            LoginOption.HIDE_ALL;
            setLoginOption(preferredOption, false, false);
        }

        if(tryCustomLogin()) {
            // promptQuickLogin still runs next, and whether it shows anything is left to
            // tryAutoSelect.
            viewModel.markPromptShown();
        }

        promptQuickLogin();
    }

    @Override
    public void onPasscodeLockedOut() {
        // When the passcode locks out, the user sees an alert, the group choice is reset, and the
        // screen is rebuilt, as on the biometric max-attempts path.
        AlertUtil.AlertDialogFragment dialog = AlertUtil.makeAlertFragment(getContext(),
                                                                           (IPETheme) null,
                                                                           (String) null,
                                                                           getResources().getString(R.string.wp_login_alert_passcode_wrong_no_more_tries),
                                                                           true);

        dialog.addOKButton(getContext(), null);
        dialog.show(getChildFragmentManager(), null);

        selectedLoginOption = LoginOption.NOTSET;
        refreshUi();
    }

    public void onSamlResult(Intent intent) {
        // Every OrgFragment registers its own receiver, so each of them gets every broadcast.
        // Requiring all three extras to be non-blank and the org id to match (ignoring case) means
        // only the matching org's fragment logs in.
        if (intent == null) {
            return;
        }

        if(getOrganization() == null) {
            return;
        }

        String orgId = intent.getStringExtra(SAMLLoginActivity.ORG_ID_EXTRA);
        String username = intent.getStringExtra(SAMLLoginActivity.USERNAME_EXTRA);
        String token = intent.getStringExtra(SAMLLoginActivity.TOKEN_EXTRA);

        if(!StringUtils.isNullOrWhiteSpace(orgId) && !StringUtils.isNullOrWhiteSpace(username)
                && !StringUtils.isNullOrWhiteSpace(token)) {
            if(getOrganization().getOrgId().equalsIgnoreCase(orgId)) {
                LoginHelper.loginWithToken(getActivity(), getOrganization(), username, token, false);
            }
        }
    }

    /**
     * Called when the user selects a url.
     *
     * @param url The url.
     */
    public void onUrlSelected(String url) {
        // Used by feature tiles and SAML buttons. It passes the activity, not the context, to
        // LoginHelper's link handler.
        LoginLinkHandler.handleLink(getActivity(), getOrganization(), url);
    }

    /**
     * Called when the user logs in with a device token from the passcode dialog.
     *
     * @param username The username.
     * @param token    The token.
     */
    @Override
    public void onDeviceLogin(String username, String token) {
        // Passcode login passes false as the final flag, while biometric success passes true.
        LoginHelper.loginWithDeviceToken(getContext(), getOrganization(), username, token, false);
    }

    @Override
    public void onChanged(@Nullable List<OrganizationLogin> logins) {
        // The list itself is ignored. refreshUi reads this org again through getOrganization.
        refreshUi();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each flag from the custom login page opens its own prompt, but only if that
        // method is still set up on the device.
        if(requestCode == 999 && resultCode == Activity.RESULT_OK && data != null) {
            // Only display the biometric/passcode if it's still set up properly
            if(data.getBooleanExtra(PreloginInternalWebViewActivity.startBiometricKey, false) && getOrganization().getPhonebookEntry().hasBiometricsSetUp(getContext())) {
                // When both flags are set, biometrics takes priority and the passcode dialog is
                // not shown.
                promptBiometrics();
            } else if(data.getBooleanExtra(PreloginInternalWebViewActivity.startPasscodeKey, false) && getOrganization().getPhonebookEntry().hasPasscodeSetUp()) {
                showPasscodeDialog();
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        // A dialog restored by the child fragment manager after recreation is connected again
        // here, so its callbacks still reach this fragment.
        if(childFragment instanceof PasscodeDialogFragment) {
            ((PasscodeDialogFragment)childFragment).setListener(this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getActivity() != null) {
            // Scoped to the activity, so all fragments of that activity share the same model
            // instance.
            viewModel = ViewModelProviders.of(getActivity()).get(OrganizationLoginListModel.class);
            // Observing with this fragment as the lifecycle owner ties updates to the fragment's
            // lifecycle, and each update calls onChanged.
            viewModel.loadOrganizationLogins(getContext()).observe(this, this);
        }

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(SAMLLoginActivity.LOGIN_REQUEST_ACTION);
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    OrgFragment.this.onSamlResult(intent);
                }
            }
        };

        // Registered with the local broadcast manager, so only broadcasts sent inside the app with
        // LOGIN_REQUEST_ACTION reach onSamlResult.
        instance.registerReceiver(loginReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.wp_login_org, container, false);
        // Fields are bound before refreshUi, because every populate method writes into them.
        bindViews(view);
        refreshUi();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loginReceiver != null) {
            // Unregistered here rather than in onDestroyView, to match the registration in
            // onCreate.
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getContext());
            instance.unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This will update the secondary login button list for when the user returns from SAML login
        if (getOrganization() != null) {
            // Only the button list is rebuilt, so after a SAML login returns, the button states
            // are updated without repeating the custom login or quick prompt logic.
            populateLoginButtons(getOrganization());
        }
    }
}
