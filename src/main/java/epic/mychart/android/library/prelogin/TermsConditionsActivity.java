package epic.mychart.android.library.prelogin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.AuditLogItem;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.general.PatientAccessUtil;
import epic.mychart.android.library.session.ListenerBus;
import epic.mychart.android.library.session.UserActivityTracker;
import epic.mychart.android.library.utilities.ActivityLauncher;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;
import epic.mychart.android.library.utilities.DeviceSettings;

import java.util.List;

/**
 * Allows the app to display terms and conditions for accepting or denying
 */
public class TermsConditionsActivity extends PreLoginMyChartActivity {
    private TermsConditions m_eula;
    private boolean m_updated;
    private boolean m_loaded;
    private boolean cleanupOnDestroy = true;

    /**
     * Returns a proper message about the terms and conditions log in state
     * @return The message to display
     */
    private String getTermsMessage() {
        TermsConditionsEnum termsState = SessionStore.getTermsConditions();

        switch (termsState) {
            case PROXYDISCLAIMERONLY:
                return CustomStrings.getString(this, CustomStrings.StringType.GRANTED_PATIENT_ACCESS);
            case UPDATEDTERMS:
                return getString(R.string.wp_login_updatedtermsconditionsalert);
            default:
                return "";
        }
    }

    @Override
    protected void loadData() {
        // Set the current user to be default
        DeviceSettings.setDefaultPersonCurrent(SessionStore.getUser().getAccountId(), null);

        // Only the proxy-disclaimer-only state asks the service for the disclaimer even though the
        // user is not in proxy mode. Every other state loads the ordinary terms.
        loadTerms(SessionStore.getTermsConditions() == TermsConditionsEnum.PROXYDISCLAIMERONLY);
    }

    /**
     * Call the service to load the terms and conditions. If the service call succeeds, {@link #refreshData()} will be
     * called to set the resulting text on the UI. If the service call fails, the activity will finish and return a failure result.
     * @param forProxies To load the disclaimer despite the user not being in proxy mode
     */
    private void loadTerms(final boolean forProxies) {
        AuthenticationService.loadTermsConditions(forProxies, new AuthenticationService.TermsConditionsListener() {
            @Override
            public void onTermsConditionsLoaded(TermsConditions conditions) {
                // Activity tracking and the listener bus start only once terms load. onDestroy
                // stops them again unless login completed.
                UserActivityTracker.start();
                ListenerBus.enable();
                m_eula = conditions;

                // The patient list is substituted into the stored terms before display, so
                // displayTerms and any later restore of m_eula reuse the filled text.
                String filledString = fillPatientList(m_eula.getText());

                m_eula.setText(filledString);

                // Show the terms and conditions
                refreshData();
                // m_loaded is set only after displayTerms runs, so isTermsReady stays false until
                // the text has been placed on the WebView.
                m_loaded = true;
            }

            @Override
            public void onFailed() {
                // A load failure ends the activity through finishWithResult, so the caller gets a
                // failure broadcast and result code 0 rather than an empty screen.
                finishWithResult(false, AuthenticationService.LoginResult.TermsConditionsLoadFailed);
            }
        });
    }

    /**
     * Replace the tag in the conditions string with the list of patients the log in user is proxy for
     * @param conditionsString String of the conditions.
     * @return String where the tags have been replaced with the proxy patient list
     */
    private String fillPatientList(String conditionsString) {
        List<PatientAccess> patients = SessionStore.getPatientAccesses();

        StringBuilder patientListBuilder = new StringBuilder();

        // The list joins names as "A, B and C". The separator comes before every item after the
        // first, except the last, which gets " and ".
        int size = patients.size();

        // Add the proxy patients:
        // 1, 2, and 3

        for (int i = 0; i < size; ++i) {
            // A separator is written only once the builder holds text. This keeps a skipped first
            // entry from leaving a leading separator.
            if (patientListBuilder.length() > 0) {
                // The last item is joined with "and"
                if (i == (size - 1)) {
                    patientListBuilder.append(" " + getString(R.string.wp_general_and) + " ");
                } else {
                    // Separator goes in between items
                    patientListBuilder.append( CustomStrings.getString(this, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY)  );
                }
            }

            // Don't list the log in user
            if( (i == 0 && !SessionStore.getUser().isPatient()) || (i > 0) ) {
                patientListBuilder.append("<b>");
                patientListBuilder.append( getAccessDisplayName(patients.get(i)) );
                patientListBuilder.append("</b>");
            }
        }


        // Replace placeholder with the list
        String result = conditionsString.replaceAll("\\Q@MYCHART@PATIENTLIST@\\E", patientListBuilder.toString());

        return result;
    }

    @Override
    protected void refreshData() {
        // Escape '%' characters that are not followed by two hex digits
        String newText = m_eula.getText().replaceAll("%(?![0-9a-fA-F]{2})", "%25");

        WebView webView = (WebView) findViewById(R.id.TermsConditions_Text);
        if (webView != null) {
            // Wrap the content in alignment CSS
            newText = StringUtils.wrapHtmlContentInAlignmentCss(getApplicationContext(), newText);
            // A null base URL means the content has no origin to resolve relative links against.
            // The charset given here must match the string's encoding.
            webView.loadDataWithBaseURL(null, newText, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected boolean isDataLoaded() {
        // The terms count as ready either after a fresh load or after restoreTerms has supplied a
        // saved copy.
        return m_updated || m_loaded;
    }

    @Override
    protected Object getRetainedData() {
        return m_eula;
    }

    /**
     * Adds click handlers to Accept and Decline buttons
     */
    @Override
    protected void initializeViews() {
        Button loginButton = (Button) findViewById(R.id.TermsConditions_Accept);

        // Accept button
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getString(R.string.wp_loadingdialog_general));
                // Update the T&C's
                AuthenticationService.acceptTermsConditions(new AuthenticationService.AcceptTermsListener() {
                    @Override
                    public void onFailed() {
                        // The update T&C service failed, finish the dialog
                        finishWithResult(false, AuthenticationService.LoginResult.LoginServerError);
                    }

                    @Override
                    public void onSucceeded() {
                        AuthenticationService.completeLogin(new AuthenticationService.LoginCompletionListener() {
                            @Override
                            public void onLoginCompleted(String response) {
                                // After a completed login, cleanupOnDestroy is cleared so
                                // onDestroy leaves the tracker and listener bus running for the
                                // session that follows.
                                cleanupOnDestroy = false;
                                finishWithResult(true, (AuthenticationService.LoginResult)null);
                            }
                        });
                    }
                });
            }
        });

        Button declineButton = (Button) findViewById(R.id.TermsConditions_Decline);

        // Decline button
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline is logged and the audit log sent before finishing, so the record
                // goes out even though login stops.
                ActivityLauncher.addAuditLogItem(new AuditLogItem(AuditLogItem.LogType.DeclineTermsAndConditions, AuditLogItem.CommandActionType.Put, "", true));
                ActivityLauncher.sendAuditLog();
                finishWithResult(false, AuthenticationService.LoginResult.TermsConditionsDeclined);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_terms_conditions);

        // The alert is skipped when the activity is already finishing or has been relaunched from
        // saved state.
        if (!isFinishing() && !ActivityLauncher.relaunchIfNeeded(savedInstanceState, this)) {
            String terms = getTermsMessage();

            if (!StringUtils2.isEmpty(terms)) {
                showAlert(terms, "", false);
            }
        }
    }


    @Override
    protected void onPostCreateState(final Bundle savedInstanceState)
    {
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected boolean restoreRetainedData(Object terms) {
        // A null saved object leaves m_updated as it was, so the result reflects any earlier
        // successful restore.
        if(terms != null) {
            m_eula = (TermsConditions)terms;
            m_updated = true;
        }

        return m_updated;
    }

    /** Leaving the terms unaccepted ends the login that waits on them. */
    @Override
    public void onBackPressed() {
        finishWithResult(false, AuthenticationService.LoginResult.TermsConditionsDeclined);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when login did not complete.
        if (cleanupOnDestroy) {
            UserActivityTracker.stop();
            ListenerBus.disable();
        }
    }

    private String getAccessDisplayName(PatientAccess patient)
    {
        if(patient.isSelf())
        {
            // Display names are HTML-escaped because they are inserted between <b> tags in HTML
            // shown in the WebView.
            return Html.escapeHtml( PatientAccessUtil.getDisplayName(patient) );
        } else {
            return Html.escapeHtml( patient.getName());
        }
    }

    /**
     * Send an intent back to the parent activity with the result. If successful, sets result to 10000 and 0 for failure,
     * and the parent can check if login was successful through the intent.
     * @param result True if T&C's accepted, else False.
     */
    private void finishWithResult(boolean result, AuthenticationService.LoginResult loginResult) {
        Intent resultIntent;
        // Send result to login activity
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // On success, the intent carries only the action and the completion flag. On failure, it
        // also carries the login result from createResultIntent.
        if (result) {
            resultIntent = new Intent();
        } else {
            resultIntent = AuthenticationService.createResultIntent(loginResult);
        }
        resultIntent.setAction("termsConditionsFinished");
        resultIntent.putExtra("termsConditionsWorkflowComplete", result);
        // The result is delivered twice, as a local broadcast and as the activity result, with
        // codes 10000 for success and 0 for failure.
        broadcastManager.sendBroadcast(resultIntent);

        hideLoadingDialog();

        // Complete the activity
        if (result) {
            setResult(10000, resultIntent);
        } else {
            setResult(0, resultIntent);
        }
        finish();
    }
}
