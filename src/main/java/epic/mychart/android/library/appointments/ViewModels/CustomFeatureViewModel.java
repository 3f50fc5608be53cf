/*
 * A detail row whose title is the name passed in, not one read from the feature. The feature is
 * kept for whoever handles the row, and icon, subtitle and button keep the base defaults.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.springboard.CustomFeature;

/**
 * A row of a link the organization adds to its visits, by the feature's name.
 */
public class CustomFeatureViewModel extends FutureDetailItemViewModel {
    private final CustomFeature feature;

    public CustomFeatureViewModel(CustomFeature feature, String name) {
        this.feature = feature;
        title.setValue(new LocalizedText.PlainText(name));
    }

    public CustomFeature getFeature() {
        return feature;
    }
}
