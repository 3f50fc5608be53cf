/*
 * Inflates a fixed layout and wires its children to the four observables of a
 * FutureDetailItemViewModel: icon, title, subtitle and button title. Each setViewModel call
 * releases the previous model, drops this view's old bindings and binds the new model. Taps on the
 * row and on the button are forwarded to whichever model is current; before any model is set they
 * do nothing.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.FutureDetailItemViewModel;
import epic.mychart.android.library.appointments.ViewModels.UpcomingAppointmentsObserver;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.utilities.ActivityLauncher;

/**
 * A row of a visit's details bound to a FutureDetailItemViewModel: icon, title, the line under
 * it and the row's button. A tap of the row goes to onItemClicked, which hands it to the model;
 * a new model releases the one before.
 */
public class FutureDetailItemView extends LinearLayout implements SectionView {
    private ImageView iconView;
    private TextView titleLabel;
    private TextView subtitleLabel;
    private Button actionButton;
    private FutureDetailItemViewModel viewModel;

    public FutureDetailItemView(Context context) {
        super(context);
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FutureDetailItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor runs this, so the child fields are set before setViewModel can touch them.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wp_future_detail_item_view, this);
        iconView = findViewById(R.id.wp_detail_icon);
        titleLabel = findViewById(R.id.wp_detail_title);
        subtitleLabel = findViewById(R.id.wp_detail_subtitle);
        actionButton = findViewById(R.id.wp_detail_button);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // With no organization theme, the button keeps the text color from the layout.
        if (theme != null) {
            actionButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
        // Row taps go through onItemClicked so a subclass can override what a row tap does.
        setOnClickListener(v -> onItemClicked());
        actionButton.setOnClickListener(v -> {
            // The button can be tapped before any model is set, hence the null check.
            if (viewModel != null) {
                viewModel.onButtonClicked();
            }
        });
    }

    @Override
    public void setViewModel(UpcomingAppointmentsObserver observer) {
        // Observers of any other kind are ignored and leave the current model in place.
        if (observer instanceof FutureDetailItemViewModel) {
            setViewModel((FutureDetailItemViewModel) observer);
        }
    }

    public void setViewModel(FutureDetailItemViewModel viewModel) {
        releaseViewModel();
        this.viewModel = viewModel;
        // Removes every binding that has this view as its observer, so the previous model's
        // observables stop writing into this view.
        PEBindingManager.removeBindingsFromObserver(this);
        // The listeners use the view argument, not the enclosing instance, to reach the children.
        // A null or 0 icon hides the image and skips setImageResource, since 0 is not a valid
        // resource id. For example, 0 gives GONE and no image call, while a drawable id gives
        // VISIBLE and that image.
        viewModel.icon.bindAndFire(this, (IPEChangeEventListener<FutureDetailItemView, Integer>) (view, oldValue, icon) -> {
            view.iconView.setVisibility(icon == null || icon == 0 ? GONE : VISIBLE);
            if (icon != null && icon != 0) {
                view.iconView.setImageResource(icon);
            }
        });
        // A null LocalizedText passes null to setText; the same rule holds for the subtitle and
        // the button title below.
        viewModel.title.bindAndFire(this, (IPEChangeEventListener<FutureDetailItemView, LocalizedText>) (view, oldValue, text) ->
                ActivityLauncher.setText(view.titleLabel, text == null ? null : text.getText(view.getContext())));
        viewModel.subtitle.bindAndFire(this, (IPEChangeEventListener<FutureDetailItemView, LocalizedText>) (view, oldValue, text) ->
                ActivityLauncher.setText(view.subtitleLabel, text == null ? null : text.getText(view.getContext())));
        viewModel.buttonTitle.bindAndFire(this, (IPEChangeEventListener<FutureDetailItemView, LocalizedText>) (view, oldValue, text) ->
                ActivityLauncher.setText(view.actionButton, text == null ? null : text.getText(view.getContext())));
    }

    /**
     * Releases the current model but leaves the field set; setViewModel overwrites it right
     * afterwards.
     */
    protected void releaseViewModel() {
        if (viewModel != null) {
            viewModel.release();
        }
    }

    protected void onItemClicked() {
        if (viewModel != null) {
            viewModel.onItemClicked();
        }
    }
}
