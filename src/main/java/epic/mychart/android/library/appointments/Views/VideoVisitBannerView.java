/*
 * A full-width banner colored with the theme's tint. Its single label shows text from a
 * VideoVisitBannerViewModel. Every constructor calls initView, so the label exists before
 * setViewModel binds the view model's text bus to it. Rebinding first clears older bindings, so
 * only the latest view model drives the label.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsObserver;
import epic.mychart.android.library.appointments.ViewModels.VideoVisitBannerViewModel;
import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * View for the video visit indicator during a future appointment
 */
public class VideoVisitBannerView extends FrameLayout implements ProviderItemView {
    public VideoVisitBannerView(Context context) {
        super(context);
        initView();
    }

    private TextView label;

    @Override
    public void setViewModel(PastAppointmentsObserver viewModel) {
        // Observers of any other type are ignored, and any earlier binding stays in place.
        if (!(viewModel instanceof VideoVisitBannerViewModel)) { return; }

        final VideoVisitBannerViewModel videoViewModel = (VideoVisitBannerViewModel) viewModel;
        // Drops bindings from a view model set earlier, so an old model can no longer overwrite
        // the label.
        PEBindingManager.removeBindingsFromObserver(this);

        videoViewModel.textBus.bindAndFire(this, new IPEChangeEventListener<VideoVisitBannerView, LocalizedText>() {
            @Override
            public void onChange(VideoVisitBannerView view, LocalizedText oldValue, LocalizedText newValue) {
                // A change without a context is skipped, since LocalizedText needs one to resolve
                // its text.
                if (view.getContext() == null) { return; }

                // Null text clears the label instead of leaving the previous string.
                String text = newValue != null ? newValue.getText(view.getContext()) : null;
                view.label.setText(text);
            }
        });
    }

    private void initView() {
        // The layout is inflated without a parent and then added, with its width matched to the
        // banner and its height wrapped to the content.
        View view = View.inflate(getContext(), R.layout.wp_future_appointment_video_indicator_view, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
        label = (TextView) view.findViewById(R.id.wp_video_visit_indicator_label);

        // Branding
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            view.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
        }
    }


    /**
     * Like the single-argument constructor, this runs initView so the label is ready.
     */
    public VideoVisitBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoVisitBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
