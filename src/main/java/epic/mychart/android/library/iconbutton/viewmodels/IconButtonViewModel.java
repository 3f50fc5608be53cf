/*
 * Holds an icon resource ID and a localized title as fixed values for a button view to draw.
 */
package epic.mychart.android.library.iconbutton.viewmodels;

import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * A button drawn as an icon over a word.
 */
public class IconButtonViewModel {
    /**
     * An Android drawable resource ID; nothing here checks that it exists.
     */
    private final int iconResId;
    private final LocalizedText title;

    public IconButtonViewModel(int iconResId, LocalizedText title) {
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public LocalizedText getTitle() {
        return title;
    }
}
