/*
 * A blank FrameLayout whose height follows the height value of a FooterSpacerViewModel, while
 * other item models are ignored. Each height change rewrites the view's layout params.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.ViewModels.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.FooterSpacerViewModel;

/**
 * A blank spacer view whose height is bound to its view model.
 */
public class FooterSpacerItemView extends FrameLayout implements OfferView {

    public FooterSpacerItemView(Context context) {
        super(context);
        initView();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FooterSpacerItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initView();
    }

    private void initView() {
    }

    @Override
    public void setViewModel(AppointmentItemViewModel viewModel) {
        // Models that are not spacer models leave the view unchanged.
        if (!(viewModel instanceof FooterSpacerViewModel)) return;
        FooterSpacerViewModel model = (FooterSpacerViewModel) viewModel;

        model.height.bindAndFire(this, new IPEChangeEventListener<FooterSpacerItemView, Integer>() {
            @Override
            public void onChange(FooterSpacerItemView view, Integer oldHeight, Integer newHeight) {
                // A null height collapses the spacer to 0.
                if (newHeight == null) {
                    newHeight = 0;
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // A view that is not yet in a parent may have no layout params, so full-width
                // params are created with the new height. For example, a height of 48 gives
                // MATCH_PARENT by 48 px.
                if (params == null) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeight));
                } else {
                    params.height = newHeight;
                    // Setting the params again, rather than only editing them, makes the view
                    // request a new layout at the new height.
                    view.setLayoutParams(params);
                }
            }
        });
    }
}
