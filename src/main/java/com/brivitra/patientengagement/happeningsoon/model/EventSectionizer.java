/*
 * Groups the events read from JSON into up to four sections for the happening-soon list:
 * yesterday, earlier today, later today and tomorrow. buildSections reads each event's start and
 * end time and classifies it against the current day and moment. It then sorts each non-empty
 * group with sortByDate and adds it under its localized title. Events with no usable start, or
 * outside those three days, are left out, and empty groups add no section.
 */
package com.brivitra.patientengagement.happeningsoon.model;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class EventSectionizer {
    @SerializedName("Events")
    private ArrayList<HappeningSoonEvent> events;

    /**
     * Sorts in place by start time; prefers the parsed ISO time and falls back to an event's
     * start instant when its ISO value fails to parse.
     */
    private void sortByDate(ArrayList<HappeningSoonEvent> list) {
        Collections.sort(list, new Comparator<HappeningSoonEvent>() {
            @Override
            public int compare(HappeningSoonEvent hs1, HappeningSoonEvent hs2) {
                Date date1 = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(hs1.getStartIsoTime());
                Date date2 = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(hs2.getStartIsoTime());
                // Fall back to each event's start instant when its ISO time can't be parsed.
                if(date1 == null) {
                    date1 = hs1.getStartInstant();
                }
                if(date2 == null) {
                    date2 = hs2.getStartInstant();
                }
                return date1.compareTo(date2);
            }
        });
    }

    public ArrayList<HappeningSoonSection> buildSections(Context context) {
        // Titles come from context resources, so without a context an empty list is returned.
        if(context == null) {
            return new ArrayList<HappeningSoonSection>();
        }
        ArrayList<HappeningSoonEvent> yesterday = new ArrayList<>();
        ArrayList<HappeningSoonEvent> earlierToday = new ArrayList<>();
        ArrayList<HappeningSoonEvent> laterToday = new ArrayList<>();
        ArrayList<HappeningSoonEvent> tomorrow = new ArrayList<>();
        // Read once so that every event today is compared against the same moment.
        Date now = new Date();

        for (HappeningSoonEvent event : events) {
            Date startDateNoTz = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getStartIsoTime());
            if(startDateNoTz == null) {
                startDateNoTz = event.getStartInstant();
            }
            if(startDateNoTz == null) {
                // if we don't find a value for start date, we can't actually include this.
                continue;
            }
            // The end time follows the same ISO-then-instant order as the start and falls back to
            // the start itself, so an event with no end is treated as a single point in time.
            Date endDateNoTz = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getEndIsoTime());
            if(endDateNoTz == null) {
                endDateNoTz = event.getEndInstant();
            }
            if(endDateNoTz == null) {
                endDateNoTz = startDateNoTz;
            }

            // Yesterday is checked before today and tomorrow. A today event goes to earlier today
            // only once it has ended, so one running from 9:00 to 11:00 and viewed at 10:00 is
            // still later today.
            if (DateUtil.isDateYesterday(startDateNoTz)) {
                yesterday.add(event);
            } else if (DateUtil.isDateToday(startDateNoTz)) {
                if (endDateNoTz.before(now)) {
                    earlierToday.add(event);
                } else {
                    laterToday.add(event);
                }
            } else if (DateUtil.isDateTomorrow(startDateNoTz)) {
                tomorrow.add(event);
            }
        }
        // Sections are added in fixed chronological order; the boolean passed is true for the two
        // past sections and false for the two upcoming ones.
        ArrayList<HappeningSoonSection> sections = new ArrayList<>();
        if (yesterday.size() > 0) {
            sortByDate(yesterday);
            String yesterdayString = context.getString(R.string.wp_happening_soon_section_name_yesterday);
            sections.add(new HappeningSoonSection(yesterday, yesterdayString, true));
        }
        if (earlierToday.size() > 0) {
            sortByDate(earlierToday);
            String earlierString = context.getString(R.string.wp_happening_soon_section_name_earlier_today);
            sections.add(new HappeningSoonSection(earlierToday, earlierString, true));
        }
        if (laterToday.size() > 0) {
            sortByDate(laterToday);
            String laterString = context.getString(R.string.wp_happening_soon_section_name_later_today);
            sections.add(new HappeningSoonSection(laterToday, laterString, false));
        }
        if (tomorrow.size() > 0) {
            sortByDate(tomorrow);
            String tomorrowString = context.getString(R.string.wp_happening_soon_section_name_tomorrow);
            sections.add(new HappeningSoonSection(tomorrow, tomorrowString, false));
        }
        return sections;
    }
}
