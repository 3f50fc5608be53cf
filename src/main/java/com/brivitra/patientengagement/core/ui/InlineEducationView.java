/*
 * Shows a small tinted info icon that, once bound to an education source and a patient (and
 * optionally an encounter), fetches an education link from a web service and opens it. Binding
 * goes through setInlineEducationSource, which checks a security point, stores the contexts and a
 * fragment or activity host, then sets the tint and spoken description. A click shows a
 * LoadingDialog with this view as its listener, builds a list of context items and runs the
 * encounter or patient variant of the request. The _showingLoading flag is set when the dialog
 * shows and cleared by its dismiss and cancel callbacks, and it decides whether a successful
 * result is still acted on. The link then opens in an internal web view or, for hosts outside the
 * allowed list, behind a confirmation dialog.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InlineEducationView extends FrameLayout implements LoadingDialog.LoadingDialogListener {

    /**
     * Width and height of the icon in dp, converted to pixels in setupView.
     */
    private final int INITIAL_IMAGE_WIDTH = 25;

    private ImageView _infoButton;
    private IInlineEducationSource _source;
    private IComponentHost _componentHost;
    private PatientContext _patientContext;
    private EncounterContext _encounterContext;
    private Fragment _parentFragment;
    private FragmentActivity _parentActivity;
    /**
     * True from the moment the loading dialog is shown until its dismiss or cancel callback fires;
     * a successful response that arrives after it turns false is ignored.
     */
    private boolean _showingLoading;

    public InlineEducationView(Context context) {
        super(context);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView(context);
    }

    /**
     * Binds the view to a fragment host; returns false and stores nothing when the patient lacks
     * the security point for the source's context, so the view keeps any earlier binding (none on
     * a first call). Setting the fragment clears the activity, so only one host is ever held.
     */
    public boolean setInlineEducationSource(IInlineEducationSource source, IComponentHost componentHost, PatientContext patientContext, EncounterContext encounterContext, Fragment parentFragment) {
        if (!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())) {
            return false;
        }
        _source = source;
        _componentHost = componentHost;
        _patientContext = patientContext;
        _encounterContext = encounterContext;
        _parentFragment = parentFragment;
        _parentActivity = null;
        // Tint and description read the fields just assigned, so they must run after them.
        setImageTint();
        setAccessibilityContent();
        return true;
    }

    /**
     * Activity-hosted counterpart of the fragment overload: same security check and return value,
     * but it stores the activity and clears the fragment.
     */
    public boolean setInlineEducationSource(IInlineEducationSource source, IComponentHost componentHost, PatientContext patientContext, EncounterContext encounterContext, FragmentActivity activity) {
        if (!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())) {
            return false;
        }
        _source = source;
        _componentHost = componentHost;
        _patientContext = patientContext;
        _encounterContext = encounterContext;
        _parentActivity = activity;
        _parentFragment = null;
        setImageTint();
        setAccessibilityContent();
        return true;
    }

    /**
     * Needs a bound patient context, since it reads _patientContext without a null check; it falls
     * back to gray when the organization or its theme is absent.
     */
    public void setImageTint(){
        if( _patientContext.getOrganization() != null && _patientContext.getOrganization().getTheme() != null) {
            final int brandedLinkColor = _patientContext.getOrganization().getTheme().
                    getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR);
            _infoButton.setColorFilter(brandedLinkColor);
        } else {
            _infoButton.setColorFilter(Color.GRAY);
        }
    }

    /**
     * Maps the source's education context to a spoken label; keyword and plain variants of
     * diagnoses and lab results share one label.
     */
    private void setAccessibilityContent(){
        String contentDescription = null;
        Context context = getContext();
        switch (_source.getInlineEducationContext()) {
            case DIAGNOSES:
            case KEYWORD_DIAGNOSES:
                contentDescription = context.getString(R.string.wp_inline_education_view_diagnosis);
                break;

            case MEDICATIONS:
                contentDescription = context.getString(R.string.wp_inline_education_view_medication);
                break;

            case LAB_RESULTS:
            case KEYWORD_LAB_RESULTS:
                contentDescription = context.getString(R.string.wp_inline_education_view_test_result);
                break;


            case PROCEDURES:
                contentDescription = context.getString(R.string.wp_inline_education_view_procedure);
                break;

            case ALLERGIES:
                contentDescription = context.getString(R.string.wp_inline_education_view_allergy);
                break;

            case IMMUNIZATIONS:
                contentDescription = context.getString(R.string.wp_inline_education_view_immunization);
                break;

            // Any context not listed leaves the description null.
            default:
                break;
        }
        _infoButton.setContentDescription(contentDescription);
    }

    public String getAccessibilityText(){
        return _infoButton.getContentDescription().toString();
    }

    /**
     * @return The parent fragment passed in during binding
     */
    public Fragment getParentFragment(){
        return _parentFragment;
    }

    /**
     * @return The parent activity passed in during binding
     */
    public FragmentActivity getParentActivity(){
        return _parentActivity;
    }

    /**
     * Builds the only child: a centered square image of INITIAL_IMAGE_WIDTH dp on each side
     * showing the info drawable, with no tint until a source is bound.
     */
    private void setupView(Context context) {
        int pixels = (int)(UiUtil.convertDPtoPX(context, INITIAL_IMAGE_WIDTH));
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(pixels, pixels);
        frameLayoutParams.gravity = Gravity.CENTER;
        _infoButton = new ImageView(context);
        _infoButton.setLayoutParams(frameLayoutParams);
        _infoButton.setImageResource(R.drawable.info_button);
        addView(_infoButton);
    }

    /**
     * Entry point for a tap; it needs a bound source. It either starts the link request or shows
     * the generic server-error toast.
     */
    public void onInlineEducationViewClick() {

        final String contextIdentifier = _source.getInlineEducationContext().getINI();
        final String contextID = _source.getInlineEducationContextID();

        // An encounter context without an encounter is refused here because the encounter request
        // reads its identifiers; a missing encounter context uses the patient-only request.
        if (_encounterContext == null || _encounterContext.getEncounter() != null) {
            FragmentManager fragmentManager = null;
            // Prefers the parent fragment's manager but falls back to the activity's when the
            // fragment has none, for example while detached.
            if(_parentFragment != null && _parentFragment.getFragmentManager() != null){
                fragmentManager = _parentFragment.getFragmentManager();
            }
            else if(_parentActivity != null){
                fragmentManager = _parentActivity.getSupportFragmentManager();
            }
            // Without a manager no loading dialog can be shown, so the click is dropped without a
            // request or a toast.
            if(fragmentManager != null) {
                LoadingDialog.showLoadingIndicator(fragmentManager, this);
                _showingLoading = true;
            }
            else{
                return;
            }

            // Copied into a final local so the anonymous listeners below can dismiss the same
            // dialog they were started with.
            final FragmentManager finalFragmentManager = fragmentManager;

            ContextDictionary ctxDict = new ContextDictionary();
            ctxDict.addIniContextItem(contextIdentifier, contextID);
            // The search keyword item is added only when the source supplies a non-blank term, so
            // the list holds one or two items.
            if (!StringUtils.isNullOrWhiteSpace(_source.getInlineEducationSearchTerm())) {
                ctxDict.addH2GSearchTermContextItem(_source.getInlineEducationSearchTerm());
            }
            runExtensibilityLinkService(_patientContext, _encounterContext, ctxDict, new OnWebServiceCompleteListener<WebUrl>() {
                @Override
                public void onWebServiceComplete(WebUrl result) {
                    // A dismissed or canceled loading dialog has already cleared the flag, so a
                    // late result opens nothing.
                    if(!_showingLoading){
                        return;
                    }
                    LoadingDialog.dismissLoadingIndicator(finalFragmentManager);
                    // A valid URL whose host is in the allowed list opens in the app's web view;
                    // any other valid URL asks for confirmation before launching an outside app.
                    if (result.hasValidUrl()) {
                        if (result.isHostInAllowedList()) {
                            WebUtil.launchInternalWebView(getContext(), result.getUrl(), null);
                        } else {
                            // The listener holds this view weakly; the parent fragment, when
                            // present, becomes the dialog's target fragment.
                            ExternalJumpDialogFragment dialog = ExternalJumpDialogFragment
                                    .newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, result.getUri(), null);

                            dialog.setListener(new InlineEducationViewDiaglogListener(InlineEducationView.this));
                            if(_parentFragment != null) {
                                dialog.setTargetFragment(_parentFragment, 0);
                            }
                            // Uses the private lookup below, which does not fall back to the
                            // activity when a fragment host returns no manager; in that case no
                            // dialog appears.
                            if (getFragmentManager() != null) {
                                dialog.show(getFragmentManager(), null);
                            }
                        }
                    } else {
                        // A response without a valid URL is treated like a request failure.
                        onEducationLinkFailure();
                    }
                }

            }, new OnWebServiceErrorListener() {
                @Override
                public void onWebServiceError(WebServiceFailedException e) {
                    LoadingDialog.dismissLoadingIndicator(finalFragmentManager);
                    onEducationLinkFailure();
                }
            });
        } else {
            // Reached when an encounter context holds no encounter.
            onEducationLinkFailure();
        }
    }

    /**
     * Confirmation callback for launching outside links; it keeps only a weak reference, so the
     * dialog holding it does not keep the view reachable.
     */
    private static class InlineEducationViewDiaglogListener implements ExternalJumpDialogFragment.Listener{

        private final WeakReference<InlineEducationView> _inlineEducationView;

        InlineEducationViewDiaglogListener(InlineEducationView inlineEducationView){
            _inlineEducationView = new WeakReference<>(inlineEducationView);
        }

        @Override
        public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri uri, FileDownloadArgs downloadArgs) {
            // The view may have been collected by the time the user taps yes; nothing is launched
            // in that case.
            InlineEducationView inlineEducationView = _inlineEducationView.get();
            if (inlineEducationView == null) {
                return;
            }
            Fragment frag = inlineEducationView.getParentFragment();
            FragmentActivity activity = inlineEducationView.getParentActivity();
            // Needs a URI and at least one host source; the launch itself below uses only the
            // fragment's activity or the bound activity, so a view with neither starts nothing.
            if (uri != null && (frag != null || inlineEducationView.getFragmentManager() != null
                    || activity != null || inlineEducationView.getPackageManager() != null)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK plus read and write URI grants go on the view intent for whichever app
                // handles the URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                try {
                    // The fragment's activity wins over the bound activity; the two are not both
                    // set by the binding methods.
                    if (frag != null && frag.getActivity() != null) {
                        frag.getActivity().startActivity(intent);
                    } else if (activity != null) {
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    // A launch failure, such as no app handling the URI, is reported only through
                    // a fragment host; an activity host shows nothing.
                    if (frag != null && frag.getActivity() != null) {
                        Toast.makeText(frag.getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        @Override
        public void onNoClicked(Uri uri) {
            //Do Nothing
        }
    }

    /**
     * Sends the education type and the context list with either the encounter variant, which adds
     * the encounter's CSN and UCI, or the patient variant; callers must pass a non-null encounter
     * whenever the encounter context is non-null.
     */
    private void runExtensibilityLinkService(PatientContext patientContext, EncounterContext encounterContext,
                                             ContextDictionary ctx, OnWebServiceCompleteListener<WebUrl> completeListener,
                                             OnWebServiceErrorListener errorListener) {
        if(encounterContext != null) {
            GeneratedInlineEducationWebServiceAPI.getApi().getInlineEducationLinkEncounterContext(encounterContext)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", ctx.getContextList())
                    .addParameter("NowEncounterCSN", encounterContext.getEncounter().getIdentifier())
                    .addParameter("NowEncounterUCI", encounterContext.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(completeListener)
                    .setErrorListener(errorListener)
                    .run();
        } else {
            GeneratedInlineEducationWebServiceAPI.getApi().getInlineEducationLinkPatientContext(patientContext)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", ctx.getContextList())
                    .setCompleteListener(completeListener)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    /**
     * Returns the parent fragment's manager, which may be null, without trying the activity; the
     * activity's manager is used only when no fragment is bound.
     */
    private FragmentManager getFragmentManager(){
        if(_parentFragment != null){
            return _parentFragment.getFragmentManager();
        }
        else if(_parentActivity != null) {
            return _parentActivity.getSupportFragmentManager();
        }
        else{
            return null;
        }
    }

    /**
     * Used only as one of the host checks in the confirmation listener.
     */
    private PackageManager getPackageManager(){
        if(_parentFragment != null && _parentFragment.getActivity() != null){
            return _parentFragment.getActivity().getPackageManager();
        } else if (_parentActivity != null) {
            return _parentActivity.getPackageManager();
        } else {
            return null;
        }
    }

    /**
     * Shows the generic server-error toast through whichever host is bound; nothing is shown when
     * neither is.
     */
    private void onEducationLinkFailure() {
        if (_parentFragment != null) {
            Toast.makeText(_parentFragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        } else if (_parentActivity != null) {
            Toast.makeText(_parentActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cancel and dismiss both clear the flag, so the pending request's success callback becomes a
     * no-op.
     */
    @Override
    public void onDialogCanceled() {
        _showingLoading = false;
    }

    @Override
    public void onDialogDismiss() {
        _showingLoading = false;
    }

    @Override
    public void onNegativeDialogClicked() {
        //Do Nothing
    }

    @Override
    public void onPositiveDialogClicked() {
        //Do Nothing
    }

    /**
     * Collects the name/value items sent as the ContextDictionary parameter; all items share one
     * type value.
     */
    private class ContextDictionary {

        /**
         * For example, a context identifier of X gives the item name EducationKeyINI^X, with the
         * context ID as its value.
         */
        private final static String CONTEXT_ITEM_VARIABLE_TYPE = "1";
        private final static String EDUCATION_INI_IDENTIFIER = "EducationKeyINI^";
        private final static String EDUCATION_SEARCH_IDENTIFIER = "EducationSearchKeyword";

        private final List<ContextItem> _contextList = new ArrayList<>();

        private void addIniContextItem(String contextIdentifier, String ini) {
            addContextItem(EDUCATION_INI_IDENTIFIER + contextIdentifier, ini);
        }

        private void addH2GSearchTermContextItem(String value){
            addContextItem(EDUCATION_SEARCH_IDENTIFIER, value);
        }

        private void addContextItem(String variableName, String value){
            _contextList.add(new ContextItem(CONTEXT_ITEM_VARIABLE_TYPE, variableName, value));
        }

        private List<ContextItem> getContextList() {
            return _contextList;
        }

        /**
         * Gson maps the fields to the JSON names Type, Name and Value.
         */
        private class ContextItem {
            @SerializedName("Type")
            private String _type;

            @SerializedName("Name")
            private String _name;

            @SerializedName("Value")
            private String _value;

            private ContextItem(String type, String name, String value) {
                _type = type;
                _name = name;
                _value = value;
            }
        }
    }
}
