/*
 * Reuses FlowsheetReading so that month headers can sit in the same list as readings.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;

import epic.mychart.android.library.utilities.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The header of a month among a row's readings.
 */
public class FlowsheetReadingSectionHeader extends FlowsheetReading {
    public FlowsheetReadingSectionHeader(Date month) {
        // Marked read-only, so FlowsheetReadingViewHolder.bind would set no click listener for it.
        super(-1, month, "", true);
    }

    public String getTitle(Context context) {
        // Full month name and four-digit year, in the app's locale.
        return new SimpleDateFormat("MMMM yyyy", LocaleUtil.getLocale()).format(getDate());
    }
}
