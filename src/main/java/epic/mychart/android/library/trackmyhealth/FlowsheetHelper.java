/*
 * Static helpers used by the flowsheet list and reading screens: tolerant number parsing, colors,
 * the saved chart range, out-of-range checks, and reading lookups keyed by day or minute.
 * Two-reading flowsheets compare readings by calendar day and single-reading ones by minute.
 * isDateUnused, getReadingsByKey and getReadingTimestamps all apply this rule, so they agree on
 * what counts as the same slot. Readings come from SessionStore's cached list for the flowsheet
 * id. The Google Fit helpers choose the manage button label and prompt about row types that are
 * neither public, private nor hidden; declined types are stored as hidden so the prompt does not
 * return for them.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DayWeekMonthYear;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitManager;
import epic.mychart.android.library.googlefit.GoogleFitPreferences;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.PreferenceStore;
import epic.mychart.android.library.utilities.SessionStore;
import epic.mychart.android.library.utilities.StringUtils2;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlowsheetHelper
{
    /**
     * Returns -1 for text that Double.valueOf rejects: "abc" gives -1 while "72.5" gives 72.5. A
     * genuine -1 input cannot be told apart from a failure, and callers must not pass null, since
     * only NumberFormatException is caught.
     */
    static double parseDoubleOrMinusOne(String val)
    {
        try
        {
            return Double.valueOf(val);
        }
        catch (NumberFormatException ignored)
        {}
        return -1;
    }

    /**
     * Same convention for whole numbers: "12" gives 12, while "12.5" and "abc" both give -1
     * because Integer.valueOf accepts only integers.
     */
    static int parseIntOrMinusOne(String val)
    {
        try
        {
            return Integer.valueOf(val);
        }
        catch (NumberFormatException ignored)
        {}
        return -1;
    }

    static int getNormalColor(Context context)
    {
        return ColorUtil2.getColor(context, R.color.wp_tmh_normal);
    }

    /**
     * Defaults to the month range's position for the given layout when nothing is saved;
     * saveRangePosition writes the same key.
     */
    public static int getSavedRangePosition(boolean isTwoColumnLayout)
    {
        return PreferenceStore.getInt("epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION", DayWeekMonthYear.MONTH.getPosition(isTwoColumnLayout));
    }

    static void saveRangePosition(int position)
    {
        PreferenceStore.putInt("epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_RANGE_POSITION", position);
    }

    /**
     * Null, empty or whitespace-only text is rejected before parsing; any other string that
     * Double.parseDouble accepts counts as numeric, including forms like "1e3" or "NaN".
     */
    public static boolean isNumeric(String stringVal)
    {
        if (StringUtils.isNullOrWhiteSpace(stringVal))
        {
            return false;
        }
        try
        {
            Double.parseDouble(stringVal);
        }
        catch (NumberFormatException e)
        {
            return false;
        }

        return true;
    }

    static int getBlackColor(Context context)
    {
        return ColorUtil2.getColor(context, R.color.wp_Black);
    }

    /**
     * Returns true when no editable reading falls in the same day (two-reading) or minute
     * (single-reading) as the date. Returns false when the session has no reading list.
     */
    static boolean isDateUnused(Flowsheet flowsheet, Date date)
    {
        // Get the date to compare in the user's calendar
        Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Read-only readings are left out of this set, so a slot that holds only read-only
        // readings still counts as unused.
        Set<Long> readingsTimestamps = getReadingTimestamps(flowsheet);
        if (readingsTimestamps == null)
        {
            return false;
        }

        boolean hasReadings;
        // Two readings flowsheets need to look at day only
        if (flowsheet.isTwoReadings())
        {
            // The int day key is widened to long so it can match the Long values stored by
            // getReadingTimestamps.
            hasReadings = readingsTimestamps.contains((long)DateUtil.getDayKey(year, month, day));
        }
        // Single reading flowsheets need to look at minute precision as well
        else
        {
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            hasReadings = readingsTimestamps.contains(DateUtil.getMinuteKey(year, month, day, hour, minute));
        }
        return !hasReadings;
    }

    static int getTextColorForStatus(Context context, boolean isException)
    {
        return isException ? getNegativeTextColor(context) : getBlackColor(context);
    }

    static int getNegativeTextColor(Context context)
    {
        return SessionStore.getServer().getTheme().getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR);
    }

    /**
     * Each limit is checked only when the row has one, and limits are exclusive: with a high limit
     * of 140, a value of 140 is in range and 140.5 is out.
     */
    static boolean isOutOfRange(double value, FlowsheetRow row)
    {
        return (row.hasHighLimit() && value > row.getHighLimit()) || (row.hasLowLimit() && value < row.getLowLimit());
    }

    /**
     * Converts the raw row type and delegates, so systolic and diastolic both count as blood
     * pressure.
     */
    public static boolean isBloodPressure(int type)
    {
        return isBloodPressure(FlowsheetDataType.toDataType(type));
    }

    public static boolean isBloodPressure(FlowsheetDataType dataType)
    {
        return dataType == FlowsheetDataType.SYSTOLIC || dataType == FlowsheetDataType.DIASTOLIC;
    }

    /**
     * Collects the readings that share the header date's day or minute, keyed by each reading's
     * key. The list is walked from the end, so when keys repeat, the reading nearer the start of
     * the list ends up in the map.
     */
    static HashMap<String, FlowsheetReading> getReadingsByKey(Flowsheet flowsheet, Date sectionHeaderDate)
    {
        boolean isTwoReadings = flowsheet.isTwoReadings();
        HashMap<String, FlowsheetReading> readings = new HashMap<>();

        List<FlowsheetReading> allReadings = SessionStore.getFlowsheetReadings(flowsheet.getId());
        if (allReadings != null && !allReadings.isEmpty())
        {
            boolean foundInRange = false;
            // Stops at the first non-matching reading after a match, which assumes readings for
            // one slot sit next to each other in the list.
            for (int i = allReadings.size() - 1; i >= 0; i--)
            {
                FlowsheetReading reading = allReadings.get(i);
                if (isSameReadingTime(sectionHeaderDate, reading.getDate(), isTwoReadings))
                {
                    readings.put(reading.getKey(), reading);
                    foundInRange = true;
                }
                else if (foundInRange)
                {
                    break;
                }
            }
        }
        return readings;
    }

    static void launchAddReading(Fragment fragment, Flowsheet flowsheet, Date date)
    {
        boolean isDateUnused = isDateUnused(flowsheet, date);
        // The last argument is true when the date already holds readings (the negation of
        // isDateUnused); the add screen also receives the readings already in that day or minute.
        Intent intent = AddFlowsheetReadingsActivity.makeIntent(fragment.getContext(), flowsheet, date, FlowsheetHelper.getReadingsByKey(flowsheet, date), !isDateUnused);
        // 12345 is the request code the fragment receives back in onActivityResult.
        fragment.startActivityForResult(intent, 12345);
    }

    private static boolean isSameReadingTime(Date date1, Date date2, boolean isTwoReadings)
    {
        if (isTwoReadings)
        {
            return DateUtil.isSameDay(date1, date2);
        }
        else
        {
            return DateUtil.isSameMinute(date1, date2);
        }
    }
    
    /**
     * Builds day keys or minute keys at the same precision isDateUnused looks up. Returns null
     * rather than an empty set when the session holds no list, which isDateUnused treats as a used
     * date.
     */
    private static Set<Long> getReadingTimestamps(Flowsheet flowsheet)
    {
        List<FlowsheetReading> readings = SessionStore.getFlowsheetReadings(flowsheet.getId());
        if (readings == null)
        {
            return null;
        }
        // For two readings flowsheets, each row represents a day
        boolean isTwoReadings = flowsheet.isTwoReadings();
        Set<Long> timestamps = new HashSet<>();
        for (FlowsheetReading reading : readings)
        {
            if (reading.isReadOnly())
            {
                continue;
            }

            Date date = reading.getDate();

            // Key each reading by its calendar components
            Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            if (isTwoReadings)
            {
                timestamps.add((long)DateUtil.getDayKey(year, month, day));
            }
            else
            {
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                timestamps.add(DateUtil.getMinuteKey(year, month, day, hour, minute));
            }
        }
        return timestamps;
    }

    /**
     * Looks the key up in the session's map of last reading dates for the flowsheet; returns null
     * when either the map or the key is missing.
     */
    static Date getDateForKey(Flowsheet flowsheet, String key)
    {
        Map<String, Date> flowsheetLastTimes = SessionStore.getFlowsheetLastReadings(flowsheet.getId());
        if (flowsheetLastTimes == null)
        {
            return null;
        }
        return flowsheetLastTimes.get(key);
    }

    /**
     * Returns the manage label when this device is connected locally or the linked device list is
     * not empty, and the connect label only when neither holds.
     */
    static int getGoogleFitButtonLabel(GoogleFitManager manager, GoogleFitInfo info)
    {
        boolean isConnected = manager.isConnected();
        boolean isPHRLinked = !info.getLinkedDevices().isEmpty();
        return isConnected || isPHRLinked ? R.string.wp_track_my_health_manage_connections : R.string.wp_connect_to_google_fit;
    }

    /**
     * Does nothing unless Google Fit is connected. Each row type in the info that isRowAllowed
     * rejects is collected with its display name; when any are found, a non-cancelable dialog
     * lists the names.
     */
    static void promptSyncNewRows(Context context, GoogleFitManager manager, GoogleFitInfo info, Map<Integer, String> connectionNames, SyncPromptListener dialogListener)
    {
        if (!manager.isConnected())
        {
            return;
        }

        int[] publicRowTypes = manager.getPublicRowTypes();
        int[] privateRowTypes = manager.getPrivateRowTypes();
        final Set<Integer> newRowIds = new HashSet<>();
        Set<String> newConnectionNames = new HashSet<>();
        for (int rowType : info.getRowIds())
        {
            if (!isRowAllowed(rowType, publicRowTypes, privateRowTypes))
            {
                // Both blood pressure types share one name in connectionNames, so the name set
                // lists it once while newRowIds keeps both type ids.
                String name = connectionNames.get(rowType);
                newConnectionNames.add(name);
                newRowIds.add(rowType);
            }
        }

        if (!newConnectionNames.isEmpty())
        {
            String appName = MyChartManager.getApplicationName(context);
            String manageConnectionString = context.getString(R.string.wp_track_my_health_manage_connections);
            String message = context.getString(R.string.wp_google_fit_new_rows_available_to_sync, formatList(context, newConnectionNames), appName, manageConnectionString);

            AlertDialogHelper.show(context,
                    "",
                    message,
                    context.getString(R.string.wp_google_fit_new_rows_available_to_sync_positive),
                    context.getString(R.string.wp_google_fit_new_rows_available_to_sync_negative),
                    new AlertDialogHelper.DialogButtonListener()
                    {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, int which)
                        {
                            dialogListener.onManageConnections();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, int which)
                        {
                            // Declined types join the hidden set, which isRowAllowed checks, so
                            // later prompts skip them.
                            Set<Integer> hidden = GoogleFitPreferences.getHiddenRowTypes();
                            hidden.addAll(newRowIds);
                            GoogleFitPreferences.setHiddenRowTypes(hidden);
                            dialogListener.onDeclined();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                        }
                    }).setCancelable(false);
        }
    }

    /**
     * Joins the names with the locale's primary list separator in the set's iteration order, which
     * a HashSet does not fix, so the listed order can vary.
     */
    private static String formatList(Context context, Set<String> values)
    {
        String separator = CustomStrings.getString(context, CustomStrings.StringType.LIST_SEPARATOR_PRIMARY);
        return StringUtils2.join(values, separator);
    }

    // A row is known if it is public, private or hidden
    private static boolean isRowAllowed(int rowType, int[] publicRowTypes, int[] privateRowTypes)
    {
        // Null or empty type arrays are skipped rather than treated as errors; a type is accepted
        // on its first match in the public, then private, then hidden types.
        if (publicRowTypes != null && publicRowTypes.length > 0)
        {
            for (int public_type : publicRowTypes)
            {
                if (public_type == rowType)
                {
                    return true;
                }
            }
        }
        if (privateRowTypes != null && privateRowTypes.length > 0)
        {
            for (int private_type : privateRowTypes)
            {
                if (private_type == rowType)
                {
                    return true;
                }
            }
        }
        for (int hidden : GoogleFitPreferences.getHiddenRowTypes())
        {
            if (hidden == rowType)
            {
                return true;
            }
        }
        return false;
    }
}
