/*
 * Holds a list section's header: its title and, when some organizations failed, those
 * organizations and the title of their button. The one-argument constructor passes null for both.
 */
package epic.mychart.android.library.section.header;

import epic.mychart.android.library.customobjects.LocalizedText;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list section's header: its title and, when some organizations could not be reached, those
 * organizations and the title of the button that lists them.
 */
public class SectionHeaderInfo {
    private final LocalizedText title;
    private final List<OrganizationInfo> failedOrganizations;
    private final LocalizedText failedOrganizationsTitle;

    public SectionHeaderInfo(LocalizedText title) {
        this(title, null, null);
    }

    public SectionHeaderInfo(LocalizedText title, List<OrganizationInfo> failedOrganizations, LocalizedText failedOrganizationsTitle) {
        this.title = title;
        // A null list becomes a new empty list, so getFailedOrganizations never returns null; a
        // non-null list is kept as given, not copied.
        this.failedOrganizations = failedOrganizations == null ? new ArrayList<>() : failedOrganizations;
        this.failedOrganizationsTitle = failedOrganizationsTitle;
    }

    public LocalizedText getTitle() {
        return title;
    }

    public List<OrganizationInfo> getFailedOrganizations() {
        return failedOrganizations;
    }

    public LocalizedText getFailedOrganizationsTitle() {
        return failedOrganizationsTitle;
    }
}
