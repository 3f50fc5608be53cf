/*
 * A list header that is also a Flowsheet, with only a title of its own, so it can share
 * FlowsheetListAdapter's list.
 */
package epic.mychart.android.library.trackmyhealth;

/**
 * A header among the flowsheets of the list ("Active", "Completed").
 */
public class FlowsheetSectionHeader extends Flowsheet {
    private final String title;

    public FlowsheetSectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
