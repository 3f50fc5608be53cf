/*
 * Shows the details of a user-created event: a header is bound straight from the event passed in,
 * while the comment body is fetched from the happening-soon service and shown once it arrives.
 * Arguments and views are set up in onViewCreated, which then starts the request. The response is
 * kept in details, which bindBody reads. Failures are offered to the component host first and fall
 * back to the fragment's own error label. The screen title is set on attach and again on every
 * resume.
 */
package com.brivitra.patientengagement.happeningsoon.details.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.happeningsoon.HappeningSoonServiceProvider;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model.EventComment;
import com.brivitra.patientengagement.happeningsoon.model.HappeningSoonEvent;
import com.brivitra.patientengagement.happeningsoon.model.ProvidersContainer;
import com.brivitra.patientengagement.happeningsoon.views.HappeningSoonHeaderView;

public class UserEventDetailsFragment extends Fragment {

    /**
     * Keys shared by newInstance and onViewCreated for the two parcelable arguments.
     */
    private static final String encounterContextArgKey = ".happeningSoon.UserEventDetailsFragment#EncounterContext";
    private static final String eventArgKey = ".happeningSoon.UserEventDetailsFragment#Event";
    private IComponentHost componentHost;
    /**
     * Null until a successful response; assigned just before showDetails, the only caller of
     * bindBody.
     */
    private EventComment details;
    private TextView errorLabel;
    private View loadingIndicator;
    private EncounterContext encounterContext;
    private HappeningSoonHeaderView header;
    private HappeningSoonEvent event;
    private TextView bodyText;

    /**
     * Returns the base Fragment type; callers get a UserEventDetailsFragment with both values
     * stored as parcelable arguments.
     */
    public static Fragment newInstance(EncounterContext encounterContext, HappeningSoonEvent event) {
        Fragment userEventDetailsFragment = new UserEventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(encounterContextArgKey, encounterContext);
        args.putParcelable(eventArgKey, event);
        userEventDetailsFragment.setArguments(args);
        return userEventDetailsFragment;
    }

    private void bindBody() {
        // Comments that are null or only whitespace hide the body entirely; otherwise the text is
        // shown on a white background.
        if (StringUtils.isNullOrWhiteSpace(details.getComments())) {
            bodyText.setVisibility(View.GONE);
        } else {
            bodyText.setText(details.getComments());
            bodyText.setBackgroundColor(getResources().getColor(R.color.wp_White));
            bodyText.setVisibility(View.VISIBLE);
        }
    }

    private void hideError() {
        errorLabel.setVisibility(View.GONE);
    }

    private void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void loadDetails() {
        showLoading();

        // The request is skipped when the encounter or event is missing; the indicator has already
        // been made visible by then.
        if (encounterContext.getEncounter() == null || event == null) {
            return;
        }

        // The event is looked up by both encounter identifiers and its ID; the returned
        // container's event details hold the comment text.
        HappeningSoonServiceProvider.getService().getUserEventDetails(
                encounterContext,
                encounterContext.getEncounter().getIdentifier(),
                encounterContext.getEncounter().getUniversalIdentifier(),
                event.getEventId()
        ).setCompleteListener(new OnWebServiceCompleteListener<ProvidersContainer>() {
            @Override
            public void onWebServiceComplete(ProvidersContainer retVal) {
                // Results are kept only while the fragment has a context; an empty reply counts as
                // a failure, and one arriving after detach is ignored.
                if (null != retVal && null != retVal.getEventDetails() && getContext() != null) {
                    details = retVal.getEventDetails();
                    showDetails();
                } else if (getContext() != null) {
                    showLoadFailure();
                }
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                showLoadFailure();
            }
        }).run();
    }

    private void showLoadFailure() {
        hideLoading();
        // Passing null leaves the host to decide; if it returns false, the fragment shows its own
        // generic server error.
        if (!componentHost.handleWebServiceTaskFailed(null)) {
            // If the host didn't handle the failure, show the error message
            showServerError();
        }
    }

    private void showDetails() {
        hideLoading();
        hideError();
        bindBody();
    }

    private void showServerError() {
        errorLabel.setVisibility(View.VISIBLE);
        // The text comes from the core module's generic error string and is set only while
        // attached.
        if (getContext() != null) {
            errorLabel.setText(getContext().getString(com.brivitra.patientengagement.core.R.string.wp_generic_servererror));
        }
    }

    private void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here ensures componentHost is set before onViewCreated starts a request that
        // may report a failure.
        if (!(context instanceof IComponentHost)) {
            throw new IllegalStateException("UserEventDetailsFragment requires a component host");
        }
        this.componentHost = (IComponentHost) context;
        // The title is set as soon as the host is known and repeated in onResume.
        this.componentHost.setComponentTitle(context.getString(R.string.wp_happening_soon_details_view_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_user_event_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            encounterContext = args.getParcelable(encounterContextArgKey);
            event = args.getParcelable(eventArgKey);
            // The branded background applies only when the encounter has an organization.
            if (encounterContext.getOrganization() != null) {
                view.setBackgroundColor(encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

        // The header is built in code and replaces anything already inside its container, then is
        // bound from the argument event, so it shows before the request returns.
        header = new HappeningSoonHeaderView(getContext());
        LinearLayout headerView = view.findViewById(R.id.event_details_user_event_details_header);
        headerView.removeAllViews();
        headerView.addView(header);
        header.bindEvent(event);
        bodyText = view.findViewById(R.id.event_details_user_event_body_text);

        loadingIndicator = view.findViewById(R.id.timeline_event_details_loading_indicator);
        errorLabel = (TextView) view.findViewById(R.id.timeline_event_details_error_label);

        // Started last, because the callbacks need the loading indicator, error label and body
        // text found above.
        loadDetails();
    }
}
