package com.brivitra.patientengagement.shareeverywhere;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Fragment representing an active generated ShareEverywhere share token session.
 *
 * This fragment is responsible for the following user-display functionality:
 *
 * 1. Display instructions + link to www.shareeverywhere.com that the token is for
 * 2. Display the share token
 * 3. Display a countdown to the expiration of the token
 * 4. Provide a button to dismiss the token
 */
public class ShareEverywhereTokenFragment extends Fragment {

    /**
     * Argument keys are namespaced with the class path; the same keys must be used when reading
     * them back in onCreate.
     */
    private static final String ARG_SHARE_TOKEN = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_SHARE_TOKEN";
    private static final String ARG_EXPIRATION = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_EXPIRATION";
    private static final String ARG_ACCESSOR_NAME = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_ACCESSOR_NAME";
    private static final String ARG_PATIENT_CONTEXT = ".shareeverywhere.ShareEverywhereTokenFragment#ARG_PATIENT_CONTEXT";

    /**
     * Filled from the arguments in onCreate; each field is only set there while it is still null.
     */
    private String shareToken;
    private Date expiration;
    private String accessorName;
    private PatientContext patientContext;

    /**
     * Non-null only while the fragment is resumed; onResume creates it and onPause cancels and
     * clears it.
     */
    private CountDownTimer countdownTimer;

    /**
     * Not stored in the arguments, so a fragment rebuilt by the framework has no callback until
     * setCallback is called again.
     */
    private ShareTokenCallback callback;

    /**
     * Notifies the creator of the ShareEverywhereTokenFragment when the token expires or is dismissed.
     */
    public interface ShareTokenCallback {
        void onShareTokenExpired(String finishedToken);
        void onShareTokenDismissed(String dismissedToken);
    }

    /**
     * Builds the instructions text with the www.shareeverywhere.com link filled in
     * and the link formatted.
     * @return Spannable text for instructions
     */
    private SpannableStringBuilder buildInstructionsText() {
        // Starts empty so the builder below has text even with no context, but getContext() is
        // still called unguarded for the link colour.
        String instructionsText = "";
        if (getContext() != null) {
            instructionsText = StringUtils.getBidiStringFromResources(getContext(), R.string.wp_share_everywhere_active_token_instructions, accessorName, "www.shareeverywhere.com");
        }

        SpannableStringBuilder instructionsToDisplay = new SpannableStringBuilder(instructionsText);
        // The link is located by searching for the literal host in the formatted text; it must
        // match the argument passed to the resource string above.
        int urlStartPosition = instructionsText.indexOf("www.shareeverywhere.com");
        int urlEndPosition = urlStartPosition + "www.shareeverywhere.com".length();
        int linkColor = getContext().getResources().getColor(R.color.wp_share_everywhere_token_card_color);
        // Colour and bold cover only the host text, for example a link at 10 spans 10 to 33, as
        // the host is 23 characters long.
        instructionsToDisplay.setSpan(new ForegroundColorSpan(linkColor), urlStartPosition, urlEndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        instructionsToDisplay.setSpan(new StyleSpan(Typeface.BOLD), urlStartPosition, urlEndPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return instructionsToDisplay;
    }

    /**
     * Creates a new ShareEverywhereTokenFragment with the provided arguments.
     * The new fragment can be added to the container activity.
     *
     * @param shareToken ShareEverywhere token value (e.g.: "ABCDEF")
     * @param expiration The date at which this token expires.
     * @param accessorName Name of the accessor
     * @param patientContext Context content for this patient
     *
     * @return a new ShareEverywhereTokenFragment configured to show a share token.
     */
    public static ShareEverywhereTokenFragment newInstance(String shareToken, Date expiration, String accessorName,
                                                           PatientContext patientContext) {

        ShareEverywhereTokenFragment fragment = new ShareEverywhereTokenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHARE_TOKEN, shareToken);
        // Date is stored as a Serializable because Bundle has no Date-specific put method;
        // onCreate casts it back.
        args.putSerializable(ARG_EXPIRATION, expiration);
        args.putString(ARG_ACCESSOR_NAME, accessorName);
        args.putParcelable(ARG_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Updates the countdown text given the specified amount of milliseconds until expiration date.
     * @param millisecondsUntilExpiration Milliseconds until token expiration
     */
    private void updateExpirationText(long millisecondsUntilExpiration) {
        // Truncates to whole minutes, so 125000 ms gives 2 minutes.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisecondsUntilExpiration);
        // Seconds left after whole minutes are removed: 125000 ms gives 125 - 120 = 5, shown as
        // "2:05".
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisecondsUntilExpiration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisecondsUntilExpiration)));
        // Locale.US keeps ASCII digits and the colon layout regardless of device locale; the
        // localized wording comes from the resource string.
        String formattedExpirationTime = String.format(Locale.US, "%d:%02d", minutes, seconds);

        String tokenExpirationText = getContext().getString(R.string.wp_share_everywhere_token_expiration, formattedExpirationTime);
        // Needs the fragment view to exist, so this must only run after onCreateView, as it does
        // from onResume.
        TextView tokenExpirationTextView = getView().findViewById(R.id.wp_share_everywhere_share_token_expiration);
        tokenExpirationTextView.setText(tokenExpirationText);
    }

    /**
     * Starts the countdown timer and updates it every second.
     * If countdown timer reaches 0 then this will call the callback onShareTokenExpired().
     */
    private void startCountdown() {
        // Initialize the countdown timer
        Date now = new Date();
        // Remaining time is measured from the device clock at each resume, so a paused fragment
        // shows the true remaining time when it comes back.
        long millisecondsUntilExpiration = expiration.getTime() - now.getTime();
        // Draws the text at once so the first second is not blank before the first tick.
        updateExpirationText(millisecondsUntilExpiration);
        // Ticks once a second; a token that has already expired gives a zero or negative length,
        // and the timer then goes straight to onFinish.
        countdownTimer = new CountDownTimer(millisecondsUntilExpiration, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisecondsUntilFinished) {
                updateExpirationText(millisecondsUntilFinished);
            }

            @Override
            public void onFinish() {
                // With no callback set, expiry only stops the timer and nothing else reacts.
                if (callback != null) {
                    callback.onShareTokenExpired(shareToken);
                }
            }
        };
        countdownTimer.start();
    }

    /**
     * Cancels the countdown timer.
     */
    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            // Cleared so a second cancel, for example a repeated pause, does nothing.
            countdownTimer = null;
        }
    }

    /**
     * Sets the callback for the ShareTokenCallback events.
     * @param callback Callback for events
     */
    public void setCallback(ShareTokenCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses the token and notifies the callback of the dismissal.
     */
    public void dismissToken() {
        // Only notifies; the fragment does not remove itself or stop its timer here.
        if (callback != null) {
            callback.onShareTokenDismissed(shareToken);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();

        if (arguments == null) {
            return;
        }

        // Fields already set are kept, so arguments only fill values that are still missing.
        if (shareToken == null) {
            shareToken = arguments.getString(ARG_SHARE_TOKEN);
        }

        if (expiration == null) {
            expiration = (Date) arguments.getSerializable(ARG_EXPIRATION);
        }

        if (accessorName == null) {
            accessorName = arguments.getString(ARG_ACCESSOR_NAME);
        }

        if (patientContext == null) {
            patientContext = arguments.getParcelable(ARG_PATIENT_CONTEXT);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View card = inflater.inflate(R.layout.wp_sew2_token_fragment, container, false);

        //Make the background color match the theme
        if(patientContext.getOrganization() != null){
            IPETheme theme = patientContext.getOrganization().getTheme();
            card.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        // Populate text in the card
        TextView shareTokenInstructions = card.findViewById(R.id.wp_share_everywhere_token_instructions);
        shareTokenInstructions.setText(buildInstructionsText());

        TextView shareToken = card.findViewById(R.id.wp_share_everywhere_share_token);
        shareToken.setText(this.shareToken);

        // Format the Dismiss token button
        ImageView dismissTokenButtonIcon = card.findViewById(R.id.wp_share_everywhere_dismiss_token_button_icon);
        TextView dismissTokenButtonTitle = card.findViewById(R.id.wp_share_everywhere_dismiss_token_button_title);

        // The button tint uses the current organization's theme rather than the one in
        // patientContext, and keeps its layout colours when no theme is found.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            int brandColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            UiUtil.colorifyDrawable(dismissTokenButtonIcon.getDrawable(), brandColor);
            dismissTokenButtonTitle.setTextColor(brandColor);
        }

        LinearLayout dismissTokenButton = card.findViewById(R.id.wp_share_everywhere_dismiss_token_button);
        dismissTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissToken();
            }
        });

        return card;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticks while not visible so updateExpirationText never runs without a view;
        // onResume starts a new timer.
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Move screen reader focus to the title text
        final TextView title = getView().findViewById(R.id.wp_share_everywhere_token_title);
        // Posted so the focus event is sent after the view is laid out and attached; sent at once
        // it may not move the screen reader.
        title.post(new Runnable() {
            @Override
            public void run() {
                title.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });
    }
}
