/*
 * Shows an appointment section made of a header and a block of patient instructions. The
 * instructions render as HTML in an inline web view container or as plain text, and both are
 * hidden when the text is missing or blank. A caller passes a view model through setViewModel,
 * either typed or through the section interface. The typed overload binds the header text and the
 * instructions content, so each change redraws the matching child view. All three constructors
 * inflate the same layout and look up the children, so the fields are set before any binding runs.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;
import epic.mychart.android.library.appointments.ViewModels.PatientInstructionViewModel;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.utilities.ActivityLauncher;

public class PatientInstructionView extends LinearLayout implements SectionView
{
    /**
     * Outer container from the inflated layout; the only view resetPadding touches.
     */
    private LinearLayout root;
    private TextView headerLabel;
    private InlineWebViewContainer htmlInstructionView;
    private TextView plainTextInstructionsView;

    public PatientInstructionView(Context context)
    {
        super(context);
        initViews();
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver upcomingAppointmentsObserver)
    {
        // Only a PatientInstructionViewModel is handled; any other observer type, or null, leaves
        // the view unchanged.
        if (upcomingAppointmentsObserver instanceof PatientInstructionViewModel)
        {
            setViewModel((PatientInstructionViewModel)upcomingAppointmentsObserver);
        }
    }

    private void initViews()
    {
        // Inflates into this view itself, so the ids below are found among its own descendants.
        inflate(getContext(), R.layout.wp_apt_item_instructions, this);
        root = (LinearLayout)findViewById(R.id.wp_root);
        headerLabel = (TextView)findViewById(R.id.wp_header_label);
        htmlInstructionView = (InlineWebViewContainer)findViewById(R.id.wp_html_instruction_web_view);
        plainTextInstructionsView = (TextView)findViewById(R.id.wp_plain_text_instructions_text_view);
    }

    public void resetPadding()
    {
        // Clears padding on the inner root, not on this outer layout.
        root.setPadding(0,0,0,0);
    }

    public PatientInstructionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public void setViewModel(final PatientInstructionViewModel viewModel)
    {
        // Every binding below is registered with this view as the observer, the same key passed
        // here, so this call has to come before them.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.headerText.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, LocalizedText>()
        {
            @Override
            public void onChange(PatientInstructionView instructionView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(headerLabel, newValue == null ? null : newValue.getText(getContext()));
            }

        });
        viewModel.instructions.bindAndFire(this, new IPEChangeEventListener<PatientInstructionView, PatientInstructionViewModel.InstructionsContent>()
        {
            @Override
            public void onChange(PatientInstructionView instructionView, PatientInstructionViewModel.InstructionsContent oldValue, PatientInstructionViewModel.InstructionsContent newValue)
            {
                // Visible content needs a non-null value, non-null text, and text that is not
                // whitespace only; for example, text of three spaces falls to the else branch and
                // hides both views.
                if(newValue != null && newValue.text != null && !StringUtils.isNullOrWhiteSpace(newValue.text.getText(getContext())))
                {
                    String instructions = newValue.text.getText(getContext());
                    if (newValue.isHtml) //HTML
                    {
                        // Exactly one of the two views is shown in each case, so switching from
                        // HTML to plain text must hide the web container, and the reverse.
                        plainTextInstructionsView.setVisibility(View.GONE);
                        htmlInstructionView.setVisibility(View.VISIBLE);
                        htmlInstructionView.loadHtml(instructions);
                    }
                    else //Plain text
                    {
                        plainTextInstructionsView.setVisibility(View.VISIBLE);
                        htmlInstructionView.setVisibility(View.GONE);
                        plainTextInstructionsView.setText(instructions);
                    }
                }
                else
                {
                    // The header stays as bound; only the instruction area collapses.
                    plainTextInstructionsView.setVisibility(View.GONE);
                    htmlInstructionView.setVisibility(View.GONE);
                }
            }
        });
    }

    public PatientInstructionView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }
}
