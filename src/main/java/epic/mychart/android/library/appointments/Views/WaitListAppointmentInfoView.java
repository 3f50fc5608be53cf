/*
 * A block showing a wait-list appointment's header, date, time, visit type, provider and
 * department, filled from a WaitListAppointmentInfoViewModel. initView inflates the layout into
 * this view and keeps each child, and every constructor calls it before setViewModel or the
 * getters use those children. The getters read back whatever text the labels currently show, so
 * they reflect the last setViewModel call.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.WaitListAppointmentInfoViewModel;
import epic.mychart.android.library.dates.viewmodels.DateViewModel;
import epic.mychart.android.library.shared.Views.DateView;
import epic.mychart.android.library.utilities.ActivityLauncher;

public class WaitListAppointmentInfoView extends LinearLayout {

    private TextView headerLabel;
    private DateView dateView;
    private TextView timeLabel;
    private TextView visitTypeLabel;
    private TextView providerLabel;
    private TextView departmentLabel;

    public WaitListAppointmentInfoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this layout, so
        // nothing is added later.
        View rootView = LinearLayout.inflate(getContext(), R.layout.wp_wait_list_appointment_info_view, this);
        headerLabel = (TextView) rootView.findViewById(R.id.wp_offer_info_header);
        dateView = (DateView) rootView.findViewById(R.id.wp_offer_date_view);
        timeLabel = (TextView) rootView.findViewById(R.id.wp_offer_info_time_label);
        visitTypeLabel = (TextView) rootView.findViewById(R.id.wp_offer_info_visit_type_label);
        providerLabel = (TextView) rootView.findViewById(R.id.wp_offer_info_provider_label);
        departmentLabel = (TextView) rootView.findViewById(R.id.wp_offer_info_department_label);

        // Branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Only the header is branded; the other labels keep their layout colors.
        if(theme != null) {
            headerLabel.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }

    }

    /**
     * Gives callers the child date view itself, not a copy of its state.
     */
    public DateView getDateView() {
        return dateView;
    }

    public String getDepartmentName() {
        // Returns the label's current text as a String, empty if nothing has been set yet.
        return departmentLabel.getText().toString();
    }

    public String getProviderName() {
        return providerLabel.getText().toString();
    }

    public String getTime() {
        return timeLabel.getText().toString();
    }

    public String getVisitName() {
        return visitTypeLabel.getText().toString();
    }

    public void setViewModel(WaitListAppointmentInfoViewModel waitListAppointmentInfoViewModel) {
        Context context = getContext();
        // All text is resolved with this view's context and written through
        // ActivityLauncher.setText.
        ActivityLauncher.setText(headerLabel, waitListAppointmentInfoViewModel.getHeaderText(context));

        DateViewModel dateViewModel = waitListAppointmentInfoViewModel.getDateViewModel();
        if (dateViewModel != null) {
            dateView.setVisibility(VISIBLE);
            dateView.setViewModel(dateViewModel);
        } else {
            // INVISIBLE rather than GONE keeps the date's space, so the other labels stay in place
            // when there is no date.
            dateView.setVisibility(INVISIBLE);
        }

        ActivityLauncher.setText(timeLabel, waitListAppointmentInfoViewModel.getTimeText(context));
        ActivityLauncher.setText(visitTypeLabel, waitListAppointmentInfoViewModel.getVisitTypeText(context));
        ActivityLauncher.setText(providerLabel, waitListAppointmentInfoViewModel.getProviderText(context));
        ActivityLauncher.setText(departmentLabel, waitListAppointmentInfoViewModel.getDepartmentText(context));
    }

    public WaitListAppointmentInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaitListAppointmentInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
