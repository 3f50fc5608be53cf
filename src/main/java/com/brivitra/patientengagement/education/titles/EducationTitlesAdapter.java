/*
 * Turns a list of education titles into RecyclerView rows, either as one flat list or split into
 * an in-progress section and a complete section, each under a header. setTitles stores the list
 * and rebuilds the flat rows list, which getItemCount, getItemViewType and onBindViewHolder all
 * index by position. Each row's RowType value serves as its view type, and onCreateViewHolder maps
 * that number back to pick a layout and holder. Title rows pass clicks to the OnTitleClickListener
 * given at construction, and the theme colours the header and complete-title holders.
 */
package com.brivitra.patientengagement.education.titles;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.model.EducationTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EducationTitlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds. Each value doubles as the RecyclerView view type returned by getItemViewType, so
     * the numbers must stay distinct and match the cases in fromInt.
     */
    private enum RowType {
        INCOMPLETE_TITLES_HEADER(0),
        INCOMPLETE_TITLE(1),
        COMPLETE_TITLES_HEADER(2),
        COMPLETE_TITLE(3),
        UNKNOWN(-1);

        private final int value;

        RowType(int type) {
            value = type;
        }

        /**
         * Inverse of value. Any number outside 0 to 3, including the -1 reported for an
         * out-of-range position, becomes UNKNOWN, which onCreateViewHolder handles with its
         * default incomplete-title layout.
         */
        static RowType fromInt(int type) {
            switch(type) {
                case 0:
                    return INCOMPLETE_TITLES_HEADER;
                case 1:
                    return INCOMPLETE_TITLE;
                case 2:
                    return COMPLETE_TITLES_HEADER;
                case 3:
                    return COMPLETE_TITLE;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * One display row. The title is null for header rows and set for title rows.
     */
    private class Row {
        private RowType type;
        private EducationTitle title;

        Row(RowType type, EducationTitle title) {
            this.type = type;
            this.title = title;
        }

        EducationTitle getTitle() {
            return title;
        }

        RowType getType() {
            return type;
        }
    }

    private final OnTitleClickListener listener;
    private final IPETheme theme;
    /**
     * The last list passed to setTitles, held by reference rather than copied.
     */
    private List<EducationTitle> titles;
    /**
     * Flattened rows in display order, rebuilt by buildRows on every setTitles call; adapter
     * positions are indices into this list.
     */
    private List<Row> rows = new ArrayList<>();

    EducationTitlesAdapter(OnTitleClickListener listener, IPETheme theme) {
        this.listener = listener;
        this.theme = theme;
    }

    /**
     * Clears and refills rows from titles. With sectionRows, titles are split by isComplete, each
     * group is sorted newest first, and each non-empty group gets a header followed by its titles,
     * in-progress first. Without it, every title becomes an INCOMPLETE_TITLE row and no headers
     * are added. Example: two incomplete titles and one complete title give a header, two title
     * rows, a header and one title row, five rows in all.
     */
    private void buildRows(boolean sectionRows) {
        rows.clear();
        // A null or empty list leaves rows empty, so the adapter shows nothing, not even a header.
        if (titles == null || titles.size() == 0) {
            return;
        }

        if (sectionRows) { // Sort into complete and incomplete
            ArrayList<EducationTitle> completeTitles = new ArrayList<>();
            ArrayList<EducationTitle> incompleteTitles = new ArrayList<>();

            for(EducationTitle title : titles) {
                if (title.isComplete()) {
                    completeTitles.add(title);
                } else {
                    incompleteTitles.add(title);
                }
            }

            // sort each group by date descending
            Comparator c = new DateComparator();
            Collections.sort(completeTitles, c);
            Collections.sort(incompleteTitles, c);

            // construct the rows
            if (incompleteTitles.size() > 0) {
                // A header is added only when its group has titles, so no section shows an empty
                // header.
                rows.add(new Row(RowType.INCOMPLETE_TITLES_HEADER, null));
                for (EducationTitle t : incompleteTitles) {
                    rows.add(new Row(RowType.INCOMPLETE_TITLE, t));
                }
            }

            if (completeTitles.size() > 0) {
                rows.add(new Row(RowType.COMPLETE_TITLES_HEADER, null));
                for (EducationTitle t : completeTitles) {
                    rows.add(new Row(RowType.COMPLETE_TITLE, t));
                }
            }
        } else {    // Just sort all by display date
            Comparator c = new DateComparator();
            // Sorts the caller's list itself in place, whereas the sectioned branch sorts its own
            // new lists.
            Collections.sort(titles, c);

            for (EducationTitle t : titles) {
                // Unsectioned rows all use the incomplete-title layout, whatever their completion
                // state.
                rows.add(new Row(RowType.INCOMPLETE_TITLE, t));
            }
        }
    }

    void setTitles(List<EducationTitle> titles, boolean sectionRows) {
        this.titles = titles;
        buildRows(sectionRows);

        // Refreshes the whole list, since the rows may change in both count and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end report -1, which fromInt turns into UNKNOWN.
        if (rows == null || rows.size() <= position) {
            return -1;
        }
        return rows.get(position).getType().value;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders receive only their text here, while title holders get the title and the
        // listener. Each cast relies on onCreateViewHolder having built the matching holder for
        // this row's view type.
        if (rows != null && rows.size() > position) {
            Row r = rows.get(position);
            switch (r.getType()) {
                case INCOMPLETE_TITLES_HEADER:
                    ((HeaderViewHolder) holder).setHeaderText(R.string.wp_education_titles_section_header_InProgress);
                    break;
                case COMPLETE_TITLES_HEADER:
                    ((HeaderViewHolder) holder).setHeaderText(R.string.wp_education_titles_section_header_Complete);
                    break;
                case INCOMPLETE_TITLE:
                    IncompleteTitleViewHolder incompleteViewHolder = (IncompleteTitleViewHolder) holder;
                    incompleteViewHolder.bind(r.getTitle(), listener);
                    break;
                case COMPLETE_TITLE:
                    TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                    titleViewHolder.bind(r.getTitle(), listener);
                    break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RowType type = RowType.fromInt(viewType);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch(type) {
            // Both header kinds share one layout whose root must be a TextView; the text itself is
            // chosen in onBindViewHolder.
            case INCOMPLETE_TITLES_HEADER:
            case COMPLETE_TITLES_HEADER:
                TextView headerTextView = (TextView)inflater.inflate(R.layout.wp_education_titles_sectionheader, parent, false);
                return new HeaderViewHolder(headerTextView, theme);
            case COMPLETE_TITLE:
                View titleView = inflater.inflate(R.layout.wp_education_titles_completetitle, parent, false);
                return new TitleViewHolder(titleView, theme);
            // Covers INCOMPLETE_TITLE and UNKNOWN. This holder takes no theme.
            default:
                View incompleteTitleView = inflater.inflate(R.layout.wp_education_titles_incompletetitle, parent, false);
                return new IncompleteTitleViewHolder(incompleteTitleView);
        }
    }

    public interface OnTitleClickListener {
        void onTitleSelected(@NonNull EducationTitle title);
    }

    /**
     * Orders titles by display date, newest first.
     */
    private class DateComparator implements Comparator<EducationTitle> {

        @Override
        public int compare(EducationTitle t1, EducationTitle t2) {
            Date date1 = t1.getDisplayDate();
            Date date2 = t2.getDisplayDate();
            // place null dates last in order
            date1 = (date1 != null) ? date1 : new Date(Long.MIN_VALUE);
            date2 = (date2 != null) ? date2 : new Date(Long.MIN_VALUE);
            return date2.compareTo(date1);
        }
    }
}
