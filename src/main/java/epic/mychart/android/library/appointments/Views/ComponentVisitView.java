/*
 * Shows one visit's title, times, duration, provider and department, an optional early-arrival
 * button, an add-to-calendar button and a collapsible details section, all driven by a
 * ComponentVisitViewModel. setViewModel drops old bindings and ties each view-model property to
 * its child view. The click handlers wired in initViews send taps back to the model. Expanding and
 * collapsing share the detailsExpanded flag, the details container's layout height and the toggle
 * button's label, and either can animate the height over 250 ms. While the system accessibility
 * service is enabled, the details are kept expanded and the toggle is hidden, and the view listens
 * for accessibility changes to keep this in step.
 */
package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.ComponentVisitViewModel;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;
import epic.mychart.android.library.iconbutton.viewmodels.IconButtonViewModel;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.ActivityLauncher;

public class ComponentVisitView extends LinearLayout
        implements AccessibilityManager.AccessibilityStateChangeListener {

    /**
     * Parent whose width and horizontal padding are used to measure the natural height of the
     * details container.
     */
    private LinearLayout contentContainerParent;
    private TextView visitTitleLabel;
    private TextView primaryTimeLabel;
    private TextView secondaryTimeLabel;
    private TextView durationLabel;
    private ImageView earlyArrivalReasonButtonImageView;
    private LinearLayout detailsContainer;
    private LinearLayout toggleDetailsButtonContainer;
    private TextView toggleDetailsButton;
    private VerticalIconTextButton calendarButton;
    private ProviderDepartmentView providerDepartmentView;

    /**
     * Whether the details are shown at full height. It starts true and changes only at the end of
     * an animation or in a non-animated expand or collapse. It decides which direction a toggle
     * tap runs.
     */
    private boolean detailsExpanded = true;

    /**
     * Kept so the click handlers and updateToggleVisibility can reach the current model. It is
     * null until setViewModel runs, and the click handlers check for that.
     */
    private ComponentVisitViewModel viewModel;

    public ComponentVisitView(Context context) {
        super(context);
        initViews();
    }

    public ComponentVisitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ComponentVisitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private AccessibilityManager getAccessibilityManager() {
        // getSystemService can return null or an unexpected type, so the instanceof test lets
        // callers treat both cases as having no accessibility manager.
        Object accessibilityManagerService = getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManagerService instanceof AccessibilityManager) {
            return (AccessibilityManager) accessibilityManagerService;
        } else {
            return null;
        }
    }

    private boolean isAccessibilityEnabled() {
        final AccessibilityManager am = getAccessibilityManager();
        // With no manager, accessibility counts as off, so animations and the toggle stay
        // available.
        if (am == null) {
            return false;
        }
        return am.isEnabled();
    }

    /**
     * Returns the calculated height for detailsContainer
     */
    private int getExpandedHeightDetailsContainer() {
        // Builds the spec the parent would give this child: the parent's current width minus its
        // horizontal padding, resolved against the child's layout width. For a 1000 px parent with
        // 32 px padding on each side and a MATCH_PARENT child, the child gets exactly 936 px. The
        // parent must already be laid out, because getWidth() is 0 before that.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentContainerParent.getWidth(), MeasureSpec.EXACTLY);
        // getChildMeasureSpec reads the layout width below, so layout params are supplied here if
        // none exist yet.
        if (detailsContainer.getLayoutParams() == null) {
            detailsContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childWidthMeasureSpec =
                ViewGroup.getChildMeasureSpec(widthMeasureSpec, contentContainerParent.getPaddingLeft() + contentContainerParent.getPaddingRight(), detailsContainer.getLayoutParams().width);
        // A height spec of 0 is the unspecified mode, so the container reports the full height its
        // content wants rather than its current height, which may be 0.
        detailsContainer.measure(childWidthMeasureSpec, 0);
        return detailsContainer.getMeasuredHeight();
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        // Turning accessibility on forces the details open and hides the toggle. Turning it off
        // leaves detailsExpanded as it was.
        if (enabled) {
            collapseAndHideToggle();
        } else {
            // we don't want to force the expansion; just restore visibility of the button
            updateToggleVisibility();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Pairs with the removal in onDetachedFromWindow, so a view that is off screen stops
        // receiving accessibility changes.
        super.onAttachedToWindow();
        final AccessibilityManager am = getAccessibilityManager();
        if (am != null) {
            am.addAccessibilityStateChangeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters so the manager no longer calls back into a view that has left the window.
        final AccessibilityManager am = getAccessibilityManager();
        if (am != null) {
            am.removeAccessibilityStateChangeListener(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * viewModel must not be null, because its properties are dereferenced right away. Calling this
     * again with another model rebinds the view to that model.
     */
    public void setViewModel(ComponentVisitViewModel viewModel) {
        this.viewModel = viewModel;
        // Bindings from any earlier model are removed first, so a reused view stops reacting to
        // that model.
        PEBindingManager.removeBindingsFromObserver(this);

        viewModel.visitTitle.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, LocalizedText>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, LocalizedText oldText, LocalizedText newText) {
                // A null LocalizedText clears the label. Otherwise the text is resolved for this
                // view's context. The time and duration listeners below follow the same pattern.
                ActivityLauncher.setText(visitTitleLabel, newText == null ? null : newText.getText(componentVisitView.getContext()));
            }
        });

        viewModel.primaryTime.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, LocalizedText>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, LocalizedText oldText, LocalizedText newText) {
                ActivityLauncher.setText(primaryTimeLabel, newText == null ? null : newText.getText(componentVisitView.getContext()));
            }
        });

        viewModel.primaryTimeAccessibilityLabel.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, LocalizedText>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, LocalizedText oldText, LocalizedText newText) {
                // Sets only the text that screen readers announce for the primary time, separate
                // from the displayed text.
                componentVisitView.primaryTimeLabel.setContentDescription(newText == null ? null : newText.getText(componentVisitView.getContext()));
            }
        });

        viewModel.secondaryTime.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, LocalizedText>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, LocalizedText oldText, LocalizedText newText) {
                ActivityLauncher.setText(secondaryTimeLabel, newText == null ? null : newText.getText(componentVisitView.getContext()));
            }
        });

        viewModel.duration.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, LocalizedText>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, LocalizedText oldText, LocalizedText newText) {
                ActivityLauncher.setText(durationLabel, newText == null ? null : newText.getText(componentVisitView.getContext()));
            }
        });

        viewModel.providerDepartment.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, ProviderDepartmentViewModel>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, ProviderDepartmentViewModel oldVM, ProviderDepartmentViewModel newVM) {
                // A null provider model is ignored, so the provider view keeps whatever it last
                // showed.
                if (newVM != null) {
                    componentVisitView.providerDepartmentView.setViewModel(newVM);
                }
            }
        });

        viewModel.showEarlyArrivalReason.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, Boolean oldValue, Boolean showEarlyArrivalReason) {
                // Null counts as false. The button is then GONE, so it takes no space in the
                // layout.
                boolean shouldShowEarlyArrivalReason = (showEarlyArrivalReason == null) ? false : showEarlyArrivalReason;
                componentVisitView.earlyArrivalReasonButtonImageView.setVisibility(shouldShowEarlyArrivalReason ? VISIBLE : GONE);
            }
        });

        viewModel.showDetails.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, Boolean>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, Boolean oldValue, Boolean showDetails) {
                // When details are off or unknown, both the toggle and the container leave the
                // layout. When details are on, the toggle shows only while accessibility is off,
                // and the container follows detailsExpanded.
                if (showDetails == null || !showDetails) {
                    componentVisitView.toggleDetailsButtonContainer.setVisibility(GONE);
                    componentVisitView.detailsContainer.setVisibility(GONE);
                } else {
                    componentVisitView.toggleDetailsButtonContainer.setVisibility(isAccessibilityEnabled() ? GONE : VISIBLE);
                    componentVisitView.detailsContainer.setVisibility(componentVisitView.detailsExpanded ? VISIBLE : GONE);
                }
            }
        });

        viewModel.calendarButtonViewModel.bindAndFire(this, new IPEChangeEventListener<ComponentVisitView, IconButtonViewModel>() {
            @Override
            public void onChange(final ComponentVisitView componentVisitView, IconButtonViewModel oldValue, IconButtonViewModel addToCalendarViewModel) {
                // With no calendar model the button is removed from the layout. Otherwise it is
                // shown and bound to the new model.
                if (addToCalendarViewModel == null) {
                    componentVisitView.calendarButton.setVisibility(GONE);
                } else {
                    componentVisitView.calendarButton.setVisibility(VISIBLE);
                    componentVisitView.calendarButton.setViewModel(addToCalendarViewModel);
                }
            }
        });

        // After all bindings are in place, this settles the toggle for the current accessibility
        // state. With accessibility on, it also expands the details.
        if (isAccessibilityEnabled()) {
            collapseAndHideToggle();
        } else {
            updateToggleVisibility();
        }
    }

    private void updateToggleVisibility() {
        // The toggle appears only when a model exists and its showDetails value is true, and a
        // null value hides it. The expansion of the details is left alone.
        if (viewModel != null && viewModel.showDetails.getValue() != null && viewModel.showDetails.getValue()) {
            toggleDetailsButtonContainer.setVisibility(VISIBLE);
        } else {
            toggleDetailsButtonContainer.setVisibility(GONE);
        }
    }

    private void collapseAndHideToggle() {
        // Expands the details without animation and then hides the toggle, so with accessibility
        // on the content stays fully shown and there is no control to collapse it.
        expandDetails(false);
        toggleDetailsButtonContainer.setVisibility(GONE);
    }

    /**
     * Accessibility forces the non-animated path. The animated path grows the height from 0 to the
     * measured natural height, and the other path sets MATCH_PARENT at once. Both end with
     * detailsExpanded true and the toggle showing the hide-details label.
     */
    public void expandDetails(boolean animated) {
        if (isAccessibilityEnabled()) {
            animated = false;
        }

        if (animated) {
            final int from = 0;
            // The target is measured before animating. For example, a measured 300 px animates
            // through 0..300 over 250 ms.
            final int to = getExpandedHeightDetailsContainer();
            final ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    // Each frame writes the height straight into the layout params and requests
                    // layout. Visibility is set as well, because the container may have been GONE.
                    detailsContainer.getLayoutParams().height = value;
                    detailsContainer.setVisibility(VISIBLE);
                    detailsContainer.requestLayout();
                    // The flag and label change once, on the frame that reaches the target (the
                    // first frame when the measured height is 0). The height then returns to
                    // WRAP_CONTENT, so later content changes resize the container.
                    if (value == to) {
                        detailsExpanded = true;
                        toggleDetailsButton.setText(getContext().getString(
                                R.string.wp_generic_button_title_hide_details));
                        detailsContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                    }
                }
            });
            animator.setDuration(250L);
            animator.start();
        } else {
            // Without animation the height goes straight to MATCH_PARENT, and the container's
            // visibility is not changed here.
            detailsContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            detailsContainer.requestLayout();
            detailsExpanded = true;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_hide_details));
        }
    }

    /**
     * With accessibility on, a collapse request expands the details instead, so they cannot be
     * hidden. Otherwise the height shrinks to 0, either animated from the current height or at
     * once. detailsExpanded then becomes false and the toggle shows the more-details label.
     */
    public void collapseDetails(boolean animated) {
        if (isAccessibilityEnabled()) {
            expandDetails(false);
            return;
        }

        if (animated) {
            // Starts from the container's laid-out height. For example, 300 px shrinks to 0 over
            // 250 ms.
            final int from = detailsContainer.getHeight();
            final int to = 0;
            final ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int value = (Integer) animation.getAnimatedValue();
                    detailsContainer.getLayoutParams().height = value;
                    detailsContainer.requestLayout();
                    // The container stays VISIBLE at height 0 after collapsing. The flag and label
                    // change only when the last frame reaches 0.
                    if (value == to) {
                        detailsExpanded = false;
                        toggleDetailsButton.setText(getContext().getString(
                                R.string.wp_generic_button_title_more_details));
                    }
                }
            });
            animator.setDuration(250L);
            animator.start();
        } else {
            // Height 0 hides the content while the container stays in the layout, and its
            // visibility is untouched.
            detailsContainer.getLayoutParams().height = 0;
            detailsContainer.requestLayout();
            detailsExpanded = false;
            toggleDetailsButton.setText(getContext().getString(R.string.wp_generic_button_title_more_details));
        }
    }

    private void initViews() {
        // Inflates the layout into this view, so each findViewById below finds one of its
        // children. Every other method relies on these fields being set here.
        inflate(getContext(), R.layout.wp_component_visit_view, this);
        contentContainerParent = (LinearLayout) findViewById(R.id.wp_content_container_parent);
        visitTitleLabel = (TextView) findViewById(R.id.wp_visit_title_label);
        primaryTimeLabel = (TextView) findViewById(R.id.wp_primary_time_label);
        secondaryTimeLabel = (TextView) findViewById(R.id.wp_secondary_time_label);
        durationLabel = (TextView) findViewById(R.id.wp_duration_label);
        earlyArrivalReasonButtonImageView = (ImageView) findViewById(R.id.wp_early_arrival_reason_button_image_view);
        detailsContainer = (LinearLayout) findViewById(R.id.wp_details_container);
        toggleDetailsButtonContainer = (LinearLayout) findViewById(R.id.wp_toggle_details_button_container);
        toggleDetailsButton = (TextView) findViewById(R.id.wp_toggle_details_button);
        calendarButton = (VerticalIconTextButton) findViewById(R.id.wp_calendar_button);
        providerDepartmentView = (ProviderDepartmentView) findViewById(R.id.wp_provider_department_view);

        UiUtil.colorifyDrawable(getContext(), earlyArrivalReasonButtonImageView.getDrawable());

        IPETheme currentOrgTheme = ContextProvider.getThemeForCurrentOrganization();
        // Without an organization theme, the toggle keeps the text color from the layout.
        if (currentOrgTheme != null) {
            int tintColor = currentOrgTheme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            toggleDetailsButton.setTextColor(tintColor);
        }

        providerDepartmentView.removeCardElevation();
        providerDepartmentView.resetPadding();

        earlyArrivalReasonButtonImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive before a model is set do nothing, and the calendar handler
                // below checks the same way.
                if (viewModel != null) {
                    viewModel.onEarlyArrivalReasonClicked(getContext());
                }
            }
        });

        calendarButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onCalendarButtonClicked();
                }
            }
        });

        toggleDetailsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both directions animate, and detailsExpanded decides which one runs.
                if (detailsExpanded) {
                    collapseDetails(true);
                } else {
                    expandDetails(true);
                }
            }
        });

        // Registers for accessibility changes here. The listener is removed when the view is
        // detached and added again when it is attached.
        final AccessibilityManager am = getAccessibilityManager();
        if (am != null) {
            am.addAccessibilityStateChangeListener(this);
        }
    }
}
