/*
 * Lays out an icon above a text label in a clickable vertical LinearLayout and fills both from an
 * IconButtonViewModel; getText reads the label back as a string.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.iconbutton.viewmodels.IconButtonViewModel;

/**
 * A button drawn as an icon over its word, in the organization's tint.
 */
public class VerticalIconTextButton extends LinearLayout {
    private final ImageView icon;
    private final TextView label;

    public VerticalIconTextButton(Context context) {
        this(context, null);
    }

    public VerticalIconTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        icon = new ImageView(context);
        label = new TextView(context);
        addView(icon);
        addView(label);
    }

    public void setViewModel(IconButtonViewModel viewModel) {
        icon.setImageResource(viewModel.getIconResId());
        // This must come after setImageResource: getDrawable returns the drawable that call just
        // loaded, and that drawable is the one tinted.
        UiUtil.colorifyDrawable(getContext(), icon.getDrawable());
        // A null title clears the label instead of throwing, and getText then returns an empty
        // string.
        label.setText(viewModel.getTitle() == null ? null : viewModel.getTitle().getText(getContext()));
    }

    public String getText() {
        return label.getText().toString();
    }
}
