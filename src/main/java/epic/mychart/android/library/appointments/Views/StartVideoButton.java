/*
 * Wraps a single BottomButton inflated from the start video layout and routes enabled state and
 * click listeners to that inner button. setViewModel binds the button text and a style value.
 * AVAILABLE enables the button, UNAVAILABLE disables it, and any other or null style leaves it as
 * it is.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;
import com.brivitra.patientengagement.core.mvvmObserver.PEBindingManager;
import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.ViewModels.StartVideoButtonViewModel;
import epic.mychart.android.library.customobjects.LocalizedText;

public class StartVideoButton extends RelativeLayout
{
    private BottomButton button;

    public StartVideoButton(Context context)
    {
        super(context);
        initView();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // button is null until initView runs after the super constructor, so a call that arrives
        // before then is dropped; the outer layout's own enabled state is never changed here.
        if(button != null)
        {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener)
    {
        // The listener goes to the inner button instead of this layout, so taps reach callers
        // through that button; a listener set before initView is dropped.
        if(button != null)
        {
            button.setOnClickListener(onClickListener);
        }
    }

    public void setViewModel(final StartVideoButtonViewModel viewModel)
    {
        // Both bindings use this view as the observer, the key cleared here, so this call comes
        // first.
        PEBindingManager.removeBindingsFromObserver(this);
        viewModel.getButtonText().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, LocalizedText>()
        {
            @Override
            public void onChange(StartVideoButton startVideoButton, LocalizedText oldValue, LocalizedText newValue)
            {
                String text = null;
                // A null value, or no context, clears the button text.
                if(newValue != null && getContext() != null)
                {
                    text = newValue.getText(getContext());
                }
                button.setText(text);
            }
        });

        viewModel.getButtonStyle().bindAndFire(this, new IPEChangeEventListener<StartVideoButton, StartVideoButtonViewModel.ButtonStyle>()
        {
            @Override
            public void onChange(StartVideoButton startVideoButton, StartVideoButtonViewModel.ButtonStyle oldValue, StartVideoButtonViewModel.ButtonStyle newValue)
            {
                if(newValue == null)
                {
                    return;
                }

                switch(newValue)
                {
                    case AVAILABLE:
                        // Goes through the overridden setEnabled, so only the inner button
                        // changes.
                        setEnabled(true);
                        break;
                    case UNAVAILABLE:
                        setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView()
    {
        inflate(getContext(), R.layout.wp_start_video_button, this);
        button = (BottomButton)findViewById(R.id.wp_start_video);
    }

    public StartVideoButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public StartVideoButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }
}
