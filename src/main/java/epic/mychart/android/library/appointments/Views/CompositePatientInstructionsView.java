/*
 * Shows a header and a vertical list of patient instructions, both bound to a
 * CompositePatientInstructionsViewModel. setViewModel accepts only that model type and drops
 * earlier bindings. After that, every change to the instruction list rebuilds the
 * PatientInstructionView children from scratch.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CompositePatientInstructionsViewModel;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;
import epic.mychart.android.library.customobjects.LocalizedText;

import java.util.List;

public class CompositePatientInstructionsView extends LinearLayout implements SectionView {

    private TextView headerLabel;
    private LinearLayout instructionsLayout;

    public CompositePatientInstructionsView(Context context) {
        super(context);
        initViews();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CompositePatientInstructionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver viewModel) {
        // Any other observer type is ignored, and the current bindings and content stay in place.
        if (!(viewModel instanceof CompositePatientInstructionsViewModel)) return;
        CompositePatientInstructionsViewModel casted = (CompositePatientInstructionsViewModel) viewModel;

        // Earlier bindings are removed so that a reused view does not also update from a previous
        // model.
        PEBindingManager.removeBindingsFromObserver(this);

        casted.headerText.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, LocalizedText>() {
            @Override
            public void onChange(final CompositePatientInstructionsView view, LocalizedText oldText, LocalizedText newText) {
                // A null header text clears the label.
                view.headerLabel.setText(newText == null ? null : newText.getText(view.getContext()));
            }
        });

        casted.instructions.bindAndFire(this, new IPEChangeEventListener<CompositePatientInstructionsView, List<PatientInstructionViewModel>>() {
            @Override
            public void onChange(final CompositePatientInstructionsView view, List<PatientInstructionViewModel> oldInstructions, List<PatientInstructionViewModel> newInstructions) {
                // Old children are cleared before the null check, so a null list leaves the layout
                // empty. A new list rebuilds every instruction view, and none are reused.
                view.instructionsLayout.removeAllViews();
                if (newInstructions == null) return;
                for (PatientInstructionViewModel model :
                        newInstructions) {
                    PatientInstructionView instructionView = new PatientInstructionView(view.getContext());
                    instructionView.setViewModel(model);

                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // Each instruction gets a top margin from the general-margin dimension,
                    // rounded to whole pixels. For example, 16.5 px becomes 17.
                    params.topMargin = Math.round(view.getContext().getResources().getDimension(R.dimen.wp_general_margin));
                    instructionView.resetPadding();

                    view.instructionsLayout.addView(instructionView, params);
                }

            }
        });
    }

    private void initViews() {
        // Inflates into this view so the lookups below find its children.
        inflate(getContext(), R.layout.wp_composite_patient_instructions_view, this);
        headerLabel = (TextView) findViewById(R.id.wp_header_label);
        instructionsLayout = (LinearLayout) findViewById(R.id.wp_instructions_linear_layout);
    }
}
