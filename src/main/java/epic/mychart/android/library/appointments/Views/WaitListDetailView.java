package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.WaitListDetailViewModel;

/**
 * A class which represents an entry in a list of wait list entries.
 */
public class WaitListDetailView extends epic.mychart.android.library.appointments.Views.FutureDetailItemView {
    /**
     * A wait-list detail item. It keeps a typed WaitListDetailViewModel so that on release, the
     * base class releases first and then this view releases its own model. setViewModel hands
     * every model to the base class and keeps the wait-list one when the type matches.
     */
    public WaitListDetailView(Context context) {
        super(context);
    }

    @Override
    protected void releaseViewModel() {
        // The base release runs before this class releases the wait-list model it holds.
        super.releaseViewModel();

        // Nothing extra is released if no WaitListDetailViewModel was ever set.
        if (viewModel != null) {
            viewModel.release();
        }
    }

    private WaitListDetailViewModel viewModel;

    /**
     * Sets this View's ViewModel to the given passed in value.
     */
    @Override
    public void setViewModel(FutureDetailItemViewModel viewModel) {
        super.setViewModel(viewModel);

        // A model of another type reaches the base class but leaves any earlier wait-list
        // reference in place.
        if (viewModel instanceof WaitListDetailViewModel) {
            this.viewModel = (WaitListDetailViewModel) viewModel;
        }
    }

    public WaitListDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaitListDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
