/*
 * Shows a loading indicator or a titled list of rows for one appointment in an alert dialog,
 * driven by a view model that subclasses supply. onCreateDialog builds the views, brands them,
 * asks the view model to load either the appointment stored by createArguments or its default,
 * then calls bindRows. bindRows listens to the view model's state bus and rebuilds the title,
 * subtitle and rows on each change. Subclasses turn each row model into a view through
 * createRowView and name the listener told on dismissal through getListener.
 */
package epic.mychart.android.library.appointments.Views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.ViewModels.AppointmentSelectionViewModel;
import epic.mychart.android.library.utilities.ActivityLauncher;

/**
 * A dialog fragment which loads an {@link Appointment} object with a given {@link AppointmentSelectionViewModel} and displays the given rows in an alertDialog
 */
public abstract class AppointmentSelectionDialog<RowViewModelType, ViewModelType extends AppointmentSelectionViewModel<RowViewModelType>> extends AppCompatDialogFragment {
    /**
     * The view fields are assigned only in onCreateDialog; applyTheme and the state listener read
     * them, so both must run after the lookups below.
     */
    private TextView titleLabel;
    private TextView subtitleLabel;
    private LinearLayout rowLayout;
    private ProgressBar loadingIndicator;
    private TextView closeButton;

    /**
     * Fixed for the life of the fragment; the subclasses' no-argument constructors each create a
     * fresh one.
     */
    private final ViewModelType viewModel;

    public AppointmentSelectionDialog(ViewModelType viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Bundle arguments = getArguments();
        // Without an activity or arguments, this returns the base dialog and skips all setup
        // below, so the view fields and bindings are left unset.
        if (activity == null || arguments == null) { return super.onCreateDialog(savedInstanceState); }

        //Inflate the view and set it as the dialogs content
        View view = getActivity().getLayoutInflater().inflate(R.layout.wp_component_appointment_selection_dialog, null);

        //Set up views
        titleLabel = view.findViewById(R.id.wp_title_label);
        subtitleLabel = view.findViewById(R.id.wp_subtitle_label);
        rowLayout = view.findViewById(R.id.wp_row_linear_layout);
        loadingIndicator = view.findViewById(R.id.wp_loading_indicator);
        closeButton = view.findViewById(R.id.wp_close_button);

        // Must follow the findViewById calls, since it colors the labels they return.
        applyTheme();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //Load in the appointment or default
        Appointment appointment = arguments.getParcelable(COMPONENT_APPOINTMENT_SELECTION_DIALOG_COMPOSITE_APPOINTMENTS_KEY);
        // A null appointment, including one passed as null to createArguments, makes the view
        // model load its default instead.
        if (appointment == null) {
            viewModel.loadDefault();
        } else {
            viewModel.loadAppointment(appointment);
        }

        // Runs after the load call, so the binding sees the state that load produced.
        bindRows(viewModel);

        return new android.app.AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is called after the base class has handled the dismissal; if getListener
        // returns null, nothing is notified.
        super.onDismiss(dialog);

        DismissListener listener = getListener();
        if (listener != null) {
            listener.onDismissed(this);
        }
    }

    /**
     * Bundle key shared by createArguments and onCreateDialog; both must use the same key for the
     * appointment to reach the dialog.
     */
    private static final String COMPONENT_APPOINTMENT_SELECTION_DIALOG_COMPOSITE_APPOINTMENTS_KEY = "ComponentAppointmentSelectionDialog.CompositeAppointmentsKey";
    /**
     * Subclasses pass the result to setArguments so onCreateDialog can read the appointment back
     * through getParcelable.
     */
    protected static Bundle createArguments(Appointment appointment) {
        Bundle retVal = new Bundle();
        retVal.putParcelable(COMPONENT_APPOINTMENT_SELECTION_DIALOG_COMPOSITE_APPOINTMENTS_KEY, appointment);

        return retVal;
    }

    private void applyTheme() {
        // With no organization theme, the colors from the layout are kept.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) { return; }

        titleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        subtitleLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        closeButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Loads the default appointment for this dialog
     */
    public void loadDefault() {
        // Forwards to the view model only; the rows change only through the state bus binding made
        // in bindRows.
        viewModel.loadDefault();
    }

    /**
     * Loads the appointment specified for this dialog
     */
    public void loadAppointment(Appointment appointment) {
        viewModel.loadAppointment(appointment);
    }

    protected void bindRows(ViewModelType viewModel) {
        // Clears every binding with this fragment as observer, including those subclasses add
        // after calling super, so calling bindRows again does not stack duplicate listeners.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.stateBus.bindAndFire(this, new IPEChangeEventListener<AppointmentSelectionDialog<RowViewModelType,ViewModelType>,AppointmentSelectionViewModel.SelectionState<RowViewModelType>>() {
            @Override
            public void onChange(AppointmentSelectionDialog<RowViewModelType, ViewModelType> sender, AppointmentSelectionViewModel.SelectionState<RowViewModelType> oldVal, AppointmentSelectionViewModel.SelectionState<RowViewModelType> newVal) {
                // Skips null states and any change that arrives while the fragment has no context,
                // since the text and resources below need one.
                if (newVal == null || sender.getContext() == null) {
                    return;
                }

                //Set title and subtitle
                ActivityLauncher.setText(sender.titleLabel, newVal.getTitle(sender.getContext()));
                ActivityLauncher.setText(sender.subtitleLabel, newVal.getSubtitle(sender.getContext()));

                //Remove all the current items that may be in the linear layout
                sender.rowLayout.removeAllViews();

                //Add row views
                int index = 0;
                // The layout is emptied first, so each state rebuilds every row. For three rows,
                // the children are row, separator, row, separator, row: five views.
                for (RowViewModelType viewModel : newVal.getRows()) {
                    // The index check puts a separator only between rows. The activity supplies
                    // the inflater, so without one the separator is left out.
                    if (index != 0 && sender.getActivity() != null) {
                        //Add thin separator to view as visual divider
                        sender.rowLayout.addView(
                                sender.getActivity().getLayoutInflater().inflate(R.layout.wp_thin_separator, null),
                                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(sender.getContext().getResources().getDimension(R.dimen.wp_separator_height))));
                    }

                    //Add the row view
                    View view = sender.createRowView(viewModel);
                    // Separator height is a dimension in pixels, rounded; for example, 1.5 px
                    // becomes 2.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 gives each row an equal share of any extra space in the linear
                    // layout.
                    params.weight = 1;
                    sender.rowLayout.addView(view, params);

                    //Increment index after adding view
                    index++;
                }

                //Update loading
                if (newVal.isLoading()) {
                    // While loading, the rows are hidden rather than removed, so the views just
                    // built stay in place for the next state.
                    sender.loadingIndicator.setVisibility(View.VISIBLE);
                    sender.rowLayout.setVisibility(View.GONE);
                } else {
                    sender.loadingIndicator.setVisibility(View.GONE);
                    sender.rowLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Creates the view associated with the passed in row view model
     */
    protected abstract View createRowView(RowViewModelType rowViewModel);

    /**
     * Returns the listener to notify on dismissal
     */
    protected abstract DismissListener getListener();

    /**
     * The interface which gets called on dismissal
     */
    public interface DismissListener {

        /**
         * Called when this dialog gets dismissed
         */
        void onDismissed(AppointmentSelectionDialog dialog);
    }
}
