/*
 * Shows a one-time "switch organizations" tooltip over the login screen and records in preferences
 * that it was seen. show() builds an instance, and the constructor looks up the tooltip, block
 * views and an action-bar copy of the switch button from the login activity's layout and the
 * action bar's custom view. After a one-second delay the real switch button and overflow menu are
 * hidden and the tooltip views are shown. Tapping the onboarding button reverses this and stores
 * the flag that didShowOnboarding() later reads.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.TooltipCompat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.PreferenceStore;

public class SwitchOrganizationOnboardingView extends RelativeLayout {

    /**
     * These refer to views owned by the login activity's layout or the action bar's custom view;
     * they are looked up once in initViews() and only toggled here.
     */
    private RelativeLayout onboardingLayout;
    private Button onboardingButton;
    private View blockView;
    private View actionBarBlockView;
    private Button switchOrganizationButton;
    private TextView onboardingText;
    private Button switchButton;
    private LoginActivity loginActivity;
    private ActionBar actionBar;

    /**
     * The fields must be assigned before initViews() because it reads loginActivity and actionBar;
     * the action bar needs a custom view, otherwise the findViewById call on it fails.
     */
    public SwitchOrganizationOnboardingView(Context context, LoginActivity loginActivity, Button switchButton, ActionBar actionBar) {
        super(context);
        this.switchButton = switchButton;
        this.loginActivity = loginActivity;
        this.actionBar = actionBar;
        initViews();
    }


    /**
     * Uses the same preference key that didShowOnboarding() reads; hideOnboarding() passes true.
     */
    public static void setDidShowSwitchOrganizationsOnboarding(Boolean didShow) {
        PreferenceStore.putBoolean(ActivityLauncher.getSwitchOrganizationsOnboardingKey(),didShow);
    }

    /**
     * The caller keeps no reference; the delayed runnable posted by showOnboardingAfterDelay()
     * holds the instance until it runs.
     */
    public static void show(Context context, LoginActivity loginActivity, Button switchButton, ActionBar actionBar) {
        new SwitchOrganizationOnboardingView(context, loginActivity, switchButton, actionBar).showOnboardingAfterDelay();
    }

    /**
     * Returns false until a value has been stored under the key, because false is the default for
     * a missing entry.
     */
    public static boolean didShowOnboarding() {
        return PreferenceStore.getBoolean(ActivityLauncher.getSwitchOrganizationsOnboardingKey(), false);
    }

    /**
     * Undoes every visibility and accessibility change made in showOnboardingAfterDelay(), turns
     * switching back on, and saves the flag so the tooltip is not offered again.
     */
    private void hideOnboarding() {
        onboardingLayout.setVisibility(GONE);
        blockView.setClickable(false);
        blockView.setVisibility(GONE);
        actionBarBlockView.setClickable(false);
        actionBarBlockView.setVisibility(GONE);
        switchOrganizationButton.setVisibility(GONE);
        switchButton.setVisibility(VISIBLE);
        loginActivity.setContentAccessible(true);
        loginActivity.setSwitchOrganizationsEnabled(true);
        loginActivity.setOverflowMenuVisible(true);
        // The options menu is rebuilt only after setOverflowMenuVisible, so the rebuilt menu picks
        // up the new visibility.
        loginActivity.invalidateOptionsMenu();
        setDidShowSwitchOrganizationsOnboarding(true);
    }

    /**
     * The runnable runs 1000 ms later on the looper of the thread that creates the Handler, so
     * this must be called from a thread with a looper, such as the UI thread.
     */
    public void showOnboardingAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //hide original switch org button and menu overflow button
                switchButton.setVisibility(GONE);
                // Invalidating makes the activity recreate its options menu with the overflow
                // hidden.
                loginActivity.setOverflowMenuVisible(false);
                loginActivity.invalidateOptionsMenu();

                //show tooltip and hide the block views from accessibility so that talkback keeps focus on the tooltip
                onboardingLayout.setVisibility(VISIBLE);
                blockView.setVisibility(VISIBLE);
                actionBarBlockView.setVisibility(VISIBLE);
                switchOrganizationButton.setVisibility(VISIBLE);
                blockView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                actionBarBlockView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                loginActivity.setContentAccessible(false);
                //hide the title text field from talkback since we have a content description
                onboardingText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                //explicitly set ordering for talkback
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // Traversal ordering exists only from API 22, so older devices keep the
                    // default TalkBack order.
                    switchOrganizationButton.setAccessibilityTraversalAfter(R.id.wp_onboarding_button);
                }
                //auto-size the button text
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Uniform auto-sizing is only available from API 26; older versions keep the
                    // fixed text size.
                    switchOrganizationButton.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                }
                //set the content description to include the onboarding text and the action button text
                onboardingButton.setContentDescription(onboardingText.getText() + "\n" + onboardingButton.getText());
            }
        }, 1000);
    }

    /**
     * The tooltip views come from the activity's content layout, and the block view and onboarding
     * switch button come from the action bar's custom view.
     */
    private void initViews() {
        onboardingLayout = (RelativeLayout) loginActivity.findViewById(R.id.Switch_Organizations_Onboarding);
        blockView = loginActivity.findViewById(R.id.Switch_Organizations_Onboarding_BlockView);
        actionBarBlockView = actionBar.getCustomView().findViewById(R.id.wp_actionbar_blockview);
        switchOrganizationButton = (Button) actionBar.getCustomView().findViewById(R.id.wp_switchorganization_button_for_onboarding);
        switchOrganizationButton.setText(R.string.wp_switch_organizations_button);
        switchOrganizationButton.setTextColor(getContext().getResources().getColor(R.color.wp_Black));
        TooltipCompat.setTooltipText(switchOrganizationButton, getContext().getString(R.string.wp_switch_organizations_button));
        onboardingText = (TextView) onboardingLayout.findViewById(R.id.wp_onboarding_text);
        onboardingText.setText(R.string.wp_switch_organizations_onboarding_text);
        onboardingButton = (Button) onboardingLayout.findViewById(R.id.wp_onboarding_button);
        onboardingButton.setText(getContext().getResources().getString(R.string.wp_switch_organizations_onboarding_button_label));
        // This listener is the only path to hideOnboarding(), so the tooltip stays until the user
        // taps it.
        onboardingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideOnboarding();
            }
        });
    }
}
