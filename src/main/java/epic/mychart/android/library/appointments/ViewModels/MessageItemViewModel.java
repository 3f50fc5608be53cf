/*
 * A list row holding one localized text, fixed at construction and read through getText. The row
 * has no actions.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.customobjects.LocalizedText;

/**
 * A row that only says something, such as that there is nothing to show.
 */
public class MessageItemViewModel implements AppointmentItemViewModel {
    private final LocalizedText text;

    public MessageItemViewModel(LocalizedText text) {
        this.text = text;
    }

    public LocalizedText getText() {
        return text;
    }
}
