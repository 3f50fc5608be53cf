/*
 * Keeps the items, the chosen index and a cached dialog. setItems resets both the choice and the
 * dialog, and selectItem writes the chosen item's text to the label. Subclasses supply the item
 * count, how each item reads, and the dialog itself in showPicker.
 */
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A label that shows the chosen one of a list of items; tapping it opens a dialog to choose
 * another. Subclasses build the dialog and say how an item reads.
 */
public abstract class SingleChoicePicker<T> {
    protected final List<T> items = new ArrayList<>();
    /**
     * Cleared by setItems so that a subclass can build it again for the new items.
     */
    protected AlertDialog dialog;
    /**
     * -1 means nothing is chosen, and getSelectedItem then returns null.
     */
    protected int selectedIndex = -1;
    /**
     * Used as the dialog title but set from the label resource passed in.
     */
    protected final int titleResId;
    private final TextView label;

    protected SingleChoicePicker(TextView label, int labelResId) {
        this.label = label;
        this.titleResId = labelResId;
    }

    protected abstract String getItemLabel(int index);

    protected abstract int getItemCount();

    public abstract void showPicker(Activity activity, View view);

    public void setItems(List<T> newItems) {
        items.clear();
        items.addAll(newItems);
        // The label keeps its old text; only the index and the dialog are cleared.
        selectedIndex = -1;
        dialog = null;
    }

    /** Shows the item at the index on the label; an index out of range is ignored. */
    public void selectItem(int index) {
        // With 3 items, an index of 3 or -1 is ignored and the previous choice stays.
        if (index < 0 || index >= getItemCount()) {
            return;
        }
        selectedIndex = index;
        label.setText(getItemLabel(index));
    }

    public T getSelectedItem() {
        return selectedIndex < 0 ? null : items.get(selectedIndex);
    }
}
