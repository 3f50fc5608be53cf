/*
 * Holds a typed CustomFeatureViewModel reference on top of FutureDetailItemView. The reference is
 * set when the base setter receives that type and is released after the base release.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.CustomFeatureViewModel;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;

/**
 * CustomFeatureDetailView displays a detail item backed by a CustomFeatureViewModel.
 */
public class CustomFeatureDetailView extends FutureDetailItemView {
    private CustomFeatureViewModel customFeatureViewModel;

    public CustomFeatureDetailView(Context context) {
        super(context);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFeatureDetailView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    protected void releaseViewModel() {
        // The base release runs first, and then the typed model is released if one was stored.
        super.releaseViewModel();

        if (customFeatureViewModel != null) {
            customFeatureViewModel.release();
        }
    }

    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);
        // Any other FutureDetailItemViewModel type leaves the stored reference unchanged.
        if (viewModel instanceof CustomFeatureViewModel) {
            this.customFeatureViewModel = (CustomFeatureViewModel) viewModel;
        }
    }
}
