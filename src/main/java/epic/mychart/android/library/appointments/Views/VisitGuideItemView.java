/*
 * A tappable list cell showing one visit guide item's text. Clicks go back to its
 * VisitGuideItemViewModel. initView inflates the cell, finds its label and installs the click
 * handler, so it must run from every constructor before setViewModel writes the label. When an
 * organization theme exists, the icon is tinted and the cell gets the warning background color.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.VisitGuideItemViewModel;

public class VisitGuideItemView extends FrameLayout implements OfferView {
    public VisitGuideItemView(Context context) {
        super(context);
        initView();
    }

    private TextView label;
    private VisitGuideItemViewModel viewModel;

    /**
     * Sets this View's data to the given ViewModel.
     */
    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Other view model types are ignored and leave the current model and text unchanged.
        if (!(viewModel instanceof VisitGuideItemViewModel)) { return; }

        this.viewModel = (VisitGuideItemViewModel) viewModel;
        // The text is set once from the model; later changes in the model are not observed here.
        this.label.setText(this.viewModel.getText(getContext()));
    }

    private void initView() {
        LinearLayout view = (LinearLayout) FrameLayout.inflate(this.getContext(), R.layout.wp_apt_pvg_list_cell, null);
        // Added with default layout params, as a child of this frame.
        this.addView(view);

        label = (TextView) view.findViewById(R.id.wp_visit_guide_view_main_label);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any VisitGuideItemViewModel has been set does nothing.
                if (viewModel == null) { return; }
                viewModel.onClicked();
            }
        });

        // Branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            ImageView imageView = (ImageView) view.findViewById(R.id.wp_pvg_cell_icon);
            // Tints the icon's drawable in place; this happens only when a theme is present, like
            // the background color below.
            UiUtil.colorifyDrawable(getContext(), imageView.getDrawable());
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        }
    }

    public VisitGuideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisitGuideItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
