/*
 * Loads one visit through AppointmentService by the CSN in its intent, and rebuilds a column of
 * views from it each time a copy arrives. The dialogs it opens report back through the listener
 * methods. E-check-in and copay payments go to the service with the updated listener, whose answer
 * replaces the visit, rebuilds the column and hands the new visit to the dialog still open. The
 * dialog field tracks the one shown last; show sets it and onDismissed clears it.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.Parameter;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitViewModel;
import epic.mychart.android.library.appointments.ViewModels.CompositePatientInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.CopayDetailViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitBannerViewModel;
import epic.mychart.android.library.appointments.Views.AppointmentSelectionDialog;
import epic.mychart.android.library.appointments.Views.ComponentVisitView;
import epic.mychart.android.library.appointments.Views.CompositePatientInstructionsView;
import epic.mychart.android.library.appointments.Views.CopayDetailDialogFragment;
import epic.mychart.android.library.appointments.Views.EcheckinDetailDialogFragment;
import epic.mychart.android.library.appointments.Views.QuestionnaireDetailDialogFragment;
import epic.mychart.android.library.appointments.Views.StartVideoButton;
import epic.mychart.android.library.appointments.Views.VideoVisitBannerView;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A visit's details by its CSN (as the FutureAppointmentDetails, AppointmentAVS and ECheckIn
 * deep links name it): the visit's card, a video visit's banner and start button, its
 * instructions, and its e-check-in, copay and questionnaires, each chosen in its dialog. The
 * e-check-in link opens the e-check-in dialog at once.
 */
public class AppointmentDetailActivity extends TitledMyChartActivity implements EcheckinDetailDialogFragment.EcheckinListener,
        CopayDetailDialogFragment.CopayWorkflowListener, QuestionnaireDetailDialogFragment.QuestionnaireListener {
    /**
     * The extras carry the class name as a prefix, which keeps them apart from other extras' keys
     * on the same intent.
     */
    private static final String KEY_CSN = "epic.mychart.android.library.appointments.AppointmentDetailActivity#KEY_CSN";
    private static final String KEY_ECHECKIN = "epic.mychart.android.library.appointments.AppointmentDetailActivity#KEY_ECHECKIN";

    private Appointment appointment;
    private AppointmentSelectionDialog<?, ?> dialog;

    /**
     * Puts the CSN in the extra that loadData reads to fetch the visit.
     */
    public static Intent makeIntent(Context context, String csn) {
        return new Intent(context, AppointmentDetailActivity.class).putExtra(KEY_CSN, csn);
    }

    /**
     * Adds the flag that the first successful load consumes to open the e-check-in dialog.
     */
    public static Intent makeECheckInIntent(Context context, String csn) {
        return makeIntent(context, csn).putExtra(KEY_ECHECKIN, true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_detail_activity;
    }

    @Override
    protected void initializeViews() {
        setTitle(R.string.wp_appointment_details_title);
    }

    @Override
    protected boolean isDataLoaded() {
        // Stays false until the first load sets the visit; a failed load leaves it false.
        return appointment != null;
    }

    @Override
    protected void loadData() {
        AppointmentService.getAppointmentDetails(getIntent().getStringExtra(KEY_CSN), new AppointmentService.AppointmentListener() {
            @Override
            public void onAppointmentLoaded(Appointment loaded) {
                appointment = loaded;
                showAppointment();
                if (getIntent().getBooleanExtra(KEY_ECHECKIN, false)) {
                    // Removing the flag before showing keeps any later load of this intent from
                    // opening the dialog again.
                    getIntent().removeExtra(KEY_ECHECKIN);
                    show(EcheckinDetailDialogFragment.newInstance(appointment, AppointmentDetailActivity.this));
                }
            }

            @Override
            public void onAppointmentFailed(LoadError error) {
                // The first load passes true here, where a failed update passes false.
                handleLoadError(error, true);
            }
        });
    }

    private void showAppointment() {
        // Hides the loading view and empties the column, so a rebuild after an update replaces the
        // views instead of adding a second set.
        findViewById(R.id.wp_apt_detail_loading).setVisibility(View.GONE);
        LinearLayout container = findViewById(R.id.wp_apt_detail_container);
        container.removeAllViews();
        // A video visit gets its banner above the card and its start button last; the
        // instructions, then the e-check-in, copay and questionnaire buttons, fall between, in
        // that order.
        if (appointment.isVideoVisit()) {
            VideoVisitBannerView banner = new VideoVisitBannerView(this);
            banner.setViewModel(new VideoVisitBannerViewModel(appointment));
            container.addView(banner);
        }
        ComponentVisitView visitView = new ComponentVisitView(this);
        visitView.setViewModel(new ComponentVisitViewModel(appointment));
        container.addView(visitView);
        if (!StringUtils2.isEmpty(appointment.getInstructions())) {
            CompositePatientInstructionsView instructionsView = new CompositePatientInstructionsView(this);
            // One instructions entry, headed by the visit type's name, whose text is shown as HTML
            // or plain as areInstructionsHtml says.
            instructionsView.setViewModel(new CompositePatientInstructionsViewModel(new LocalizedText.ResourceText(R.string.wp_appointment_instructions_header),
                    Collections.singletonList(new PatientInstructionViewModel(new LocalizedText.PlainText(appointment.getVisitTypeName()),
                            new PatientInstructionViewModel.InstructionsContent(new LocalizedText.PlainText(appointment.getInstructions()), appointment.areInstructionsHtml())))));
            container.addView(instructionsView);
        }
        // Any e-check-in status other than NotAvailable gets the button.
        if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.NotAvailable) {
            // The lambdas read the appointment field when tapped, so after an update each dialog
            // opens with the newest visit.
            addButton(container, R.string.wp_appointment_echeckin_title, v -> show(EcheckinDetailDialogFragment.newInstance(appointment, this)));
        }
        if (!StringUtils2.isEmpty(appointment.getCopayDue())) {
            addButton(container, R.string.wp_appointment_copay_title, v -> show(CopayDetailDialogFragment.newInstance(appointment, this)));
        }
        if (!appointment.getQuestionnaires().isEmpty()) {
            addButton(container, R.string.wp_appointment_questionnaires_title, v -> show(QuestionnaireDetailDialogFragment.newInstance(appointment, this)));
        }
        if (appointment.isVideoVisit()) {
            StartVideoButton startVideo = new StartVideoButton(this);
            startVideo.setViewModel(new StartVideoButtonViewModel(appointment));
            startVideo.setOnClickListener(v -> startActivity(TelehealthWaitingRoomActivity.createIntent(this, appointment)));
            container.addView(startVideo);
        }
    }

    private void addButton(LinearLayout container, int textRes, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textRes);
        button.setOnClickListener(listener);
        container.addView(button);
    }

    private void show(AppointmentSelectionDialog<?, ?> selectionDialog) {
        // Replaces the tracked dialog, so updates and onDetailsClicked act on the one shown last;
        // the class name doubles as the fragment tag.
        dialog = selectionDialog;
        selectionDialog.show(getSupportFragmentManager(), selectionDialog.getClass().getSimpleName());
    }

    /** The visit changed on the server: it is shown again, and so is the open dialog's choice. */
    private final AppointmentService.AppointmentListener updated = new AppointmentService.AppointmentListener() {
        @Override
        public void onAppointmentLoaded(Appointment loaded) {
            appointment = loaded;
            showAppointment();
            // A dialog that is tracked but no longer added to the manager is not reloaded.
            if (dialog != null && dialog.isAdded()) {
                dialog.loadAppointment(loaded);
            }
        }

        @Override
        public void onAppointmentFailed(LoadError error) {
            // A failed update keeps the visit and views already shown.
            handleLoadError(error, false);
        }
    };

    @Override
    public void onCheckinClicked(Appointment checkIn) {
        // The answer arrives through updated, which rebuilds the screen and refreshes the open
        // dialog.
        AppointmentService.eCheckIn(checkIn, updated);
    }

    @Override
    public void onDetailsClicked(Appointment details) {
        // Details for this same visit close the dialog to reveal this screen; another visit's id
        // opens a new detail screen for it on top.
        if (details.getId().equals(appointment.getId())) {
            dialog.dismiss();
        } else {
            startActivity(makeIntent(this, details.getId()));
        }
    }

    @Override
    public void onCopayWorkflow(Appointment copayAppointment, CopayDetailViewModel.CopayWorkflow workflow) {
        // Any workflow other than PAY only shows an alert with the amount already paid.
        if (workflow == CopayDetailViewModel.CopayWorkflow.PAY) {
            AppointmentService.payCopay(copayAppointment, updated);
        } else {
            showAlert(getString(R.string.wp_appointment_copay_paid, copayAppointment.getCopayPaid()), getString(R.string.wp_appointment_copay_title), false);
        }
    }

    @Override
    public void onQuestionnaire(String questionnaireId, OrganizationInfo orgInfo) {
        // The web questionnaire gets its id, this visit's CSN and the organization id, or an empty
        // string when no organization info came.
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("questionnaireId", questionnaireId));
        parameters.add(new Parameter("csn", appointment.getId()));
        parameters.add(new Parameter("org", orgInfo == null ? "" : orgInfo.getOrganizationId()));
        // The session's user and patient contexts go with the questionnaire activity, which opens
        // under the questionnaires title.
        MyChartWebArgs args = new MyChartWebArgs(SessionStore.getUserContext(), SessionStore.getPatientContext(), "questionnaire", parameters);
        startActivity(ComponentActivity.makeIntent(this, args, getString(R.string.wp_appointment_questionnaires_title)));
    }

    @Override
    public void onDismissed(AppointmentSelectionDialog dismissed) {
        // Only the tracked dialog clears the field; dismissing one already replaced by a newer
        // show leaves the newer one tracked.
        if (dismissed == dialog) {
            dialog = null;
        }
    }
}
