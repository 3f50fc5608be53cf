/*
 * Builds a vertical list of CustomFeatureDetailView rows from a CustomFeatureSectionViewModel,
 * with a thin separator between rows. Each change to the feature list clears all children and
 * rebuilds them from the new list.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureSectionViewModel;
import epic.mychart.android.library.appointments.ViewModels.CustomFeatureViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;

import java.util.ArrayList;

/**
 * CustomFeatureSectionView shows a list of CustomFeatureDetailViews separated by thin separators.
 */
public class CustomFeatureSectionView extends LinearLayout implements SectionView {

    public CustomFeatureSectionView(Context context) {
        super(context);
        configureLayout();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureLayout();
    }

    public CustomFeatureSectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureLayout();
    }

    private void configureLayout() {
        // Vertical orientation stacks the rows and separators from top to bottom.
        this.setOrientation(VERTICAL);
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver viewModel) {
        // Other observer types are ignored, and the current bindings and rows stay in place.
        if (!(viewModel instanceof CustomFeatureSectionViewModel)) return;
        CustomFeatureSectionViewModel vm = (CustomFeatureSectionViewModel) viewModel;

        // Earlier bindings are dropped so that only the new model drives the rows.
        PEBindingManager.removeBindingsFromObserver(this);

        vm.customFeatures.bindAndFire(this, new IPEChangeEventListener<CustomFeatureSectionView, ArrayList<CustomFeatureViewModel>>() {
            @Override
            public void onChange(final CustomFeatureSectionView view, ArrayList<CustomFeatureViewModel> oldViewModel, ArrayList<CustomFeatureViewModel> newViewModel) {
                // The flag is false before the first row and true after it, so separators appear
                // only between rows. Three features give row, separator, row, separator, row: five
                // children in all.
                boolean needsLeadingDivider = false;
                // Children are cleared before the empty check, so a null or empty list leaves the
                // section blank.
                view.removeAllViews();
                if (newViewModel == null || newViewModel.size() == 0) {
                    return;
                }

                for (CustomFeatureViewModel customFeatureViewModel :
                        newViewModel) {
                    if (needsLeadingDivider) {
                        View separatorView = inflate(view.getContext(), R.layout.wp_thin_separator, null);
                        // Each separator spans the full width, and its height comes from a
                        // dimension rounded to whole pixels.
                        int separatorHeight = Math.round(view.getContext().getResources().getDimension(R.dimen.wp_separator_height));
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight);
                        view.addView(separatorView, params);
                    }
                    CustomFeatureDetailView detailItemView = new CustomFeatureDetailView(CustomFeatureSectionView.this.getContext());
                    detailItemView.setViewModel(customFeatureViewModel);
                    view.addView(detailItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    needsLeadingDivider = true;
                }
            }
        });
    }
}
