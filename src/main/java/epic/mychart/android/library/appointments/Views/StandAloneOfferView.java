/*
 * Card for one wait list offer: a prompt, the offered appointment's details, and accept and
 * decline buttons that call the view model. setViewModel accepts only a StandAloneOfferViewModel,
 * fills the prompt and details, and then builds the accessibility text from what the details view
 * shows. The whole offer is read as one element. The inflated layout is marked important for
 * accessibility while the details view hides its descendants, so screen readers use the
 * description set on that layout.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.StandAloneOfferViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentInfoViewModel;
import epic.mychart.android.library.utilities.ActivityLauncher;

/**
 * Shows a single wait list offer with accept and decline buttons.
 */
public class StandAloneOfferView extends FrameLayout implements OfferView
{
    private TextView promptLabel;
    private WaitListAppointmentInfoView offeredAppointmentInfoView;
    private Button acceptButton;
    private Button declineButton;
    /**
     * Set by setViewModel; the button handlers read it at click time and do nothing while it is
     * null.
     */
    private StandAloneOfferViewModel viewModel;

    public StandAloneOfferView(Context context)
    {
        super(context);
        initViews();
    }

    private void setupAccessibility(String offerIndex)
    {
        // Builds one description from the visit name, date, time, provider and department shown in
        // the details view, then appends the offer index text.
        StringBuilder offerBuilder = new StringBuilder();
        // The date argument joins month text and day text directly, with no separator between
        // them.
        offerBuilder.append(getContext().getString(R.string.wp_appointment_acc_fast_pass_new_offer,
            offeredAppointmentInfoView.getVisitName(),
            offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
            offeredAppointmentInfoView.getTime(),
            offeredAppointmentInfoView.getProviderName(),
            offeredAppointmentInfoView.getDepartmentName()
        ));

        offerBuilder.append(offerIndex);
        // The offer's own layout, the one child added in initViews, carries the description.
        getChildAt(0).setContentDescription(offerBuilder);

        // Button descriptions repeat the date, time, provider and department, so each button names
        // the offer it acts on.
        declineButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_standalone_fast_pass_offer_decline_button,
        offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
        offeredAppointmentInfoView.getTime(),
        offeredAppointmentInfoView.getProviderName(),
        offeredAppointmentInfoView.getDepartmentName()));

        acceptButton.setContentDescription(getContext().getString(R.string.wp_appointment_acc_shared_fast_pass_offer_accept_button,
        offeredAppointmentInfoView.getDateView().getMonthText() + offeredAppointmentInfoView.getDateView().getDayText(),
        offeredAppointmentInfoView.getTime(),
        offeredAppointmentInfoView.getProviderName(),
        offeredAppointmentInfoView.getDepartmentName()));
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel)
    {
        if (!(viewModel instanceof StandAloneOfferViewModel))
        {
            return;
        }

        this.viewModel = (StandAloneOfferViewModel)viewModel;
        // The prompt comes from the model each time a model is set, not through a binding, so
        // later model changes are not reflected until setViewModel runs again.
        ActivityLauncher.setText(promptLabel, this.viewModel.getPromptText(getContext()));
        WaitListAppointmentInfoViewModel waitListAppointmentInfoViewModel = this.viewModel.getAppointmentInfoViewModel();
        // Without an appointment info model the details view is hidden; accessibility is still set
        // up below from whatever that view holds.
        if (waitListAppointmentInfoViewModel == null)
        {
            offeredAppointmentInfoView.setVisibility(View.GONE);
        }
        else
        {
            offeredAppointmentInfoView.setVisibility(View.VISIBLE);
            offeredAppointmentInfoView.setViewModel(waitListAppointmentInfoViewModel);
        }
        // Runs last because its strings are read back from the details view after that view
        // receives its model.
        setupAccessibility(this.viewModel.getOfferIndexText(getContext()));
    }

    private void initViews()
    {
        // Inflated without a parent and then added with explicit match parent params, which makes
        // it the first child that setupAccessibility describes.
        View root = FrameLayout.inflate(getContext(), R.layout.wp_standalone_offer_view, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        promptLabel = (TextView)root.findViewById(R.id.wp_wait_list_offer_prompt_label);
        offeredAppointmentInfoView = (WaitListAppointmentInfoView)root.findViewById(R.id.wp_offered_appointment_info_view);
        acceptButton = (Button)root.findViewById(R.id.wp_accept_offer_text_view_button);
        declineButton = (Button)root.findViewById(R.id.wp_decline_offer_text_view_button);

        root.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        offeredAppointmentInfoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        acceptButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (viewModel == null)
                {
                    return;
                }

                viewModel.acceptOffer();
            }
        });

        declineButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (viewModel == null)
                {
                    return;
                }

                viewModel.declineOffer();
            }
        });

        // The prompt background uses the organization's warning color when a theme is available;
        // otherwise the layout's default stays.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            promptLabel.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    public StandAloneOfferView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public StandAloneOfferView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }
}
