/*
 * Card that shows a provider and department for an appointment: names, provider type, arrival
 * location and instructions, address, phone, a provider image, and call and map buttons.
 * setViewModel accepts only a ProviderDepartmentViewModel, keeps it in a field and binds each of
 * its observable values to one child view. The call, map and show more handlers read that field
 * when they fire. Long arrival instructions are collapsed through the shared
 * isArrivalInstructionsTruncated flag: onLayout measures the label and sets the flag, its listener
 * caps the label at four lines and shows a show more button, and tapping the label or the button
 * sets it back to false. All constructors inflate the layout and look up the children before any
 * binding.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.PastAppointmentsObserver;
import epic.mychart.android.library.appointments.ViewModels.ProviderDepartmentViewModel;
import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.iconbutton.viewmodels.IconButtonViewModel;
import epic.mychart.android.library.images.ImageProvider;
import epic.mychart.android.library.shared.Views.VerticalIconTextButton;
import epic.mychart.android.library.utilities.ActivityLauncher;

public class ProviderDepartmentView extends FrameLayout implements ProviderItemView
{
    private FrameLayout root;
    private CardView cardView;
    private TextView providerNameLabel;
    private TextView providerTypeLabel;
    private TextView departmentNameLabel;
    private TextView arrivalLocationLabel;
    private TextView departmentAddressLabel;
    private TextView arrivalInstructionsLabel;
    private Button showMoreButton;
    private TextView departmentPhoneLabel;
    private ProviderImageView providerImageView;
    private VerticalIconTextButton callButton;
    private VerticalIconTextButton mapButton;
    /**
     * Last accepted view model; null until setViewModel receives a ProviderDepartmentViewModel,
     * and the click handlers check for null before calling it.
     */
    private ProviderDepartmentViewModel viewModel;

    public ProviderDepartmentView(Context context)
    {
        super(context);
        initViews();
    }

    /**
     * When the layout changes, we check if the arrival instructions text view is truncated and notify the view model.
     * */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (changed)
        {
            // True only when the label has non-blank text and the helper reports it truncated;
            // blank text yields false without measuring. For example, instructions that do not fit
            // set true, which shows the button and caps the label at four lines, while an empty
            // label sets false.
            Boolean measureTruncatedText = !StringUtils.isNullOrWhiteSpace(arrivalInstructionsLabel.getText()) && UiUtil.isTextViewTruncated(arrivalInstructionsLabel);
            // The flag lives on the view model, so this step works on the model stored by
            // setViewModel and runs only when the layout bounds changed.
            viewModel.isArrivalInstructionsTruncated.setValue(measureTruncatedText);
        }
    }

    @Override
    public void setViewModel(PastAppointmentsObserver providerViewModel)
    {
        // Other observer types and null return early, keeping the previous model and bindings.
        if (!(providerViewModel instanceof ProviderDepartmentViewModel))
        {
            return;
        }

        viewModel = (ProviderDepartmentViewModel)providerViewModel;
        // Every binding below uses this view as the observer, the key cleared here, so this call
        // comes first.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.providerName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                // Each text listener passes null to ActivityLauncher.setText when the localized
                // value is null; otherwise it passes the text resolved against this view's
                // context.
                ActivityLauncher.setText(providerNameLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.providerType.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(providerTypeLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.departmentName.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(departmentNameLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.arrivalLocation.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(arrivalLocationLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.departmentAddress.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(departmentAddressLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.arrivalInstructions.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(arrivalInstructionsLabel, newValue == null ? null : newValue.getText(getContext()));
                // Both the label and the show more button expand the text; the listeners are
                // attached again each time the instructions value changes.
                arrivalInstructionsLabel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        resetArrivalInstructions();
                    }
                });
                // The button label and link color are reset on each change, with the color taken
                // from the current organization's theme.
                showMoreButton.setText(R.string.wp_generic_show_more);
                IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
                showMoreButton.setTextColor(theme.getBrandedColor(ProviderDepartmentView.this.getContext(), IPETheme.BrandedColor.LINK_COLOR));
                showMoreButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        resetArrivalInstructions();
                    }
                });
            }
        });

        // Registered with bind rather than bindAndFire; its values come from onLayout and
        // resetArrivalInstructions.
        viewModel.isArrivalInstructionsTruncated.bind(this, new IPEChangeEventListener<ProviderDepartmentView, Boolean>()
        {
            @Override
            public void onChange(ProviderDepartmentView instance, Boolean oldValue, Boolean newValue)
            {
                // true shows the button and limits the label to four lines; false hides the button
                // and lifts the limit to Integer.MAX_VALUE so the full text shows.
                showMoreButton.setVisibility(newValue ? VISIBLE : GONE);
                arrivalInstructionsLabel.setMaxLines(newValue ? 4 : Integer.MAX_VALUE);
            }
        });

        viewModel.departmentPhone.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                ActivityLauncher.setText(departmentPhoneLabel, newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.callButtonViewModel.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IconButtonViewModel>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, IconButtonViewModel oldValue, IconButtonViewModel newValue)
            {
                // With no call button model, the button is hidden, its click handler is cleared,
                // and the phone label goes back to automatic accessibility.
                if (newValue == null)
                {
                    callButton.setOnClickListener(null);
                    callButton.setVisibility(GONE);
                    departmentPhoneLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);

                }
                else
                {
                    callButton.setVisibility(VISIBLE);
                    callButton.setViewModel(newValue);
                    // While the call button is shown, the phone label is left out of
                    // accessibility; the button's content description is bound separately below.
                    departmentPhoneLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    callButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Reads the field at click time, so the handler uses whichever model
                            // was set last.
                            if (viewModel != null)
                            {
                                viewModel.onCallButtonClicked(getContext());
                            }
                        }
                    });
                }
            }
        });

        viewModel.callButtonContentDescription.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                callButton.setContentDescription(newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.mapButtonViewModel.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, IconButtonViewModel>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, IconButtonViewModel oldValue, IconButtonViewModel newValue)
            {
                if (newValue == null)
                {
                    mapButton.setVisibility(GONE);
                    mapButton.setOnClickListener(null);
                    // With no map button, the address label is explicitly made important for
                    // accessibility, unlike the automatic setting the phone label gets in the call
                    // case.
                    departmentAddressLabel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                else
                {
                    mapButton.setVisibility(VISIBLE);
                    mapButton.setViewModel(newValue);
                    // While the map button is shown, the address label is left out of
                    // accessibility.
                    departmentAddressLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
                    mapButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (viewModel != null)
                            {
                                viewModel.onMapButtonClicked(getContext());
                            }
                        }
                    });
                }
            }
        });

        viewModel.mapButtonContentDescription.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, LocalizedText>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, LocalizedText oldValue, LocalizedText newValue)
            {
                mapButton.setContentDescription(newValue == null ? null : newValue.getText(getContext()));
            }
        });

        viewModel.providerImage.bindAndFire(this, new IPEChangeEventListener<ProviderDepartmentView, ImageProvider>()
        {
            @Override
            public void onChange(ProviderDepartmentView providerDepartmentView, ImageProvider oldValue, ImageProvider newValue)
            {
                if(newValue == null)
                {
                    // No image provider hides the image view.
                    providerImageView.setVisibility(GONE);
                }
                else
                {
                    providerImageView.setVisibility(VISIBLE);
                    // The image view also receives the provider name, read from the model when the
                    // image changes; a null model, name or resolved text gives an empty string.
                    LocalizedText nameText = viewModel == null ? null : viewModel.providerName.getValue();
                    String nameString = nameText == null ? null : nameText.getText(getContext());
                    providerImageView.setImage(newValue, nameString == null ? "" : nameString);
                }
            }
        });
    }

    /**
     * Looks up every child once; all the listeners use these fields, so they must be set before
     * setViewModel.
     */
    private void initViews()
    {
        inflate(getContext(), R.layout.wp_provider_department_view, this);
        root = (FrameLayout)findViewById(R.id.wp_root);
        cardView = (CardView)findViewById(R.id.wp_card_view);
        providerNameLabel = (TextView)findViewById(R.id.wp_provider_name_label);
        providerTypeLabel = (TextView)findViewById(R.id.wp_provider_type_label);
        departmentNameLabel = (TextView)findViewById(R.id.wp_department_name_label);
        arrivalLocationLabel = (TextView)findViewById(R.id.wp_arrival_location_label);
        departmentAddressLabel = (TextView)findViewById(R.id.wp_department_address_label);
        arrivalInstructionsLabel = (TextView)findViewById(R.id.wp_arrival_instructions_label);
        showMoreButton = (Button)findViewById(R.id.wp_arrival_instructions_showmorebutton);
        departmentPhoneLabel = (TextView)findViewById(R.id.wp_department_phone_label);
        providerImageView = (ProviderImageView)findViewById(R.id.wp_provider_image_view);
        callButton = (VerticalIconTextButton)findViewById(R.id.wp_call_button);
        mapButton = (VerticalIconTextButton)findViewById(R.id.wp_map_button);
    }

    /** 
     * This method will reset the arrivalInstructionsLabel's state to its full initial state
     */
    private void resetArrivalInstructions()
    {
        // Setting false goes through the listener bound in setViewModel, which hides show more and
        // removes the line cap; with no model the tap does nothing.
        if (viewModel != null)
        {
            viewModel.isArrivalInstructionsTruncated.setValue(false);
        }
    }

    public void removeCardElevation()
    {
        // Flattens the card by setting its elevation to zero.
        cardView.setElevation(0);
    }

    public void resetPadding()
    {
        // Clears padding on the inner root frame only, not on this view.
        root.setPadding(0,0,0,0);
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public ProviderDepartmentView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }
}
