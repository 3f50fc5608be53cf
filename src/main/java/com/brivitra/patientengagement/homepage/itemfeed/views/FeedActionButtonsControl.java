/*
 * Builds a card's buttons from its action handler, at most three, in primary, secondary, tertiary
 * order. It hides itself when none qualify. Each rebind discards the old buttons, and every tap
 * passes both the handler and the action to the listener, which decides what happens.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.HomePageActionListener;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;
import com.brivitra.patientengagement.homepage.navigation.FeedAction;

/**
 * A row of buttons, one for each action of a card that has text; a tap goes to the listener.
 */
public class FeedActionButtonsControl extends LinearLayout {
    /**
     * Has up to three actions; a null action has no button.
     */
    public interface ActionHandler {
        Action getPrimaryAction();

        Action getSecondaryAction();

        Action getTertiaryAction();
    }

    /**
     * Navigating to this action means the feed changed on the server and is to be loaded again.
     */
    public static class ActionButtonsAction implements FeedAction {
        public ActionButtonsAction() {
        }

        @Override
        public CharSequence getDisplayText() {
            // This action has no text, id, link or icon; only its type carries meaning.
            return null;
        }

        @Override
        public String getId() {
            return null;
        }

        @Override
        public String[] getSynonyms() {
            // Returns an empty array rather than null.
            return new String[0];
        }

        @Override
        public String getLaunchUri() {
            return null;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }
    }

    public FeedActionButtonsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setActionHandler(final ActionHandler handler, final HomePageActionListener listener) {
        // Clearing first keeps a recycled row from showing the previous card's buttons.
        removeAllViews();
        if (handler != null) {
            for (final Action action : new Action[]{handler.getPrimaryAction(), handler.getSecondaryAction(), handler.getTertiaryAction()}) {
                // An action whose text is null or only whitespace gets no button. Example: actions
                // with text, null, and blank text yield one button.
                if (action != null && !StringUtils.isNullOrWhiteSpace(action.getDisplayText())) {
                    Button button = new Button(getContext());
                    button.setText(action.getDisplayText());
                    button.setOnClickListener(v -> listener.onActionButtonClick(handler, action));
                    addView(button);
                }
            }
        }
        // Hidden when no button was added, which includes a null handler, so an empty row takes no
        // space.
        setVisibility(getChildCount() > 0 ? VISIBLE : GONE);
    }
}
