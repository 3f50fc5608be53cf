/*
 * Shows a dialog listing a book's title, chapters and pages, using data from a host that is either
 * the parent fragment or the context. The patient context and completion flag come from the
 * arguments set in newInstance. onCreateView resolves the theme and the host, then onViewCreated
 * builds a flat list of rows for TocAdapter. Each row type supplies a view type number and binds
 * its own view holder. Page clicks pass the page's element key to the host through pageListener.
 */
package com.brivitra.patientengagement.education.book;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.enums.ElementStatus;
import com.brivitra.patientengagement.education.enums.ElementType;
import com.brivitra.patientengagement.education.model.EducationChapter;
import com.brivitra.patientengagement.education.model.EducationElement;
import com.brivitra.patientengagement.education.model.EducationTitle;
import com.brivitra.patientengagement.education.views.CaterpillarView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TableOfContentsFragment extends DialogFragment {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PATIENT_CONTEXT_KEY = ".education.book.TableOfContentsFragment._patientContext";
    private static final String SHOW_COMPLETION_KEY = ".education.book.TableOfContentsFragment._showCompletion";

    private RecyclerView recyclerView;
    private TocAdapter adapter;
    private PatientContext patientContext;
    /**
     * Copied into every chapter and page row to show or hide progress bars and status icons.
     */
    private boolean showCompletion;
    /**
     * Null when there is no patient context or organization; rows then keep layout colors, except
     * page icons, which use fixed fallback colors.
     */
    private IPETheme theme;
    /**
     * Null if neither the parent fragment nor the context implements TocHost; the list then stays
     * empty and page clicks do nothing.
     */
    private TocHost listener;

    /**
     * Kept as a field so it lives as long as the fragment, because page rows hold it only through
     * a weak reference.
     */
    private PageSelectListener pageListener = new PageSelectListener() {
        @Override
        public void onPageSelected(String pageId) {
            if (listener != null) {
                listener.onPageSelected(pageId);
            }
        }
    };

    /**
     * Interface defining the TOC host contract
     */
    public interface TocHost {
        EducationTitle getTitle();

        EducationChapter getSummary();

        void onPageSelected(String pageId);
    }

    /**
     * A new TOC instance
     */
    public static TableOfContentsFragment newInstance(PatientContext pc, boolean showCompletion) {
        TableOfContentsFragment editDialogFragment = new TableOfContentsFragment();
        // The Bundle set as arguments is kept when the fragment is recreated, so onCreate reads
        // its values from there.
        Bundle args = new Bundle();
        args.putParcelable(PATIENT_CONTEXT_KEY, pc);
        args.putBoolean(SHOW_COMPLETION_KEY, showCompletion);
        editDialogFragment.setArguments(args);
        return editDialogFragment;
    }

    /**
     * When the view is loaded and the data is prepared, we then try to attach things to the
     * recycler view
     */
    private void attachAdapter() {
        // Needs both the view and the adapter. The adapter is attached only when the recycler view
        // has none, so repeated updates keep the first adapter.
        if (recyclerView == null || adapter == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Update the recycler view with the content provided
     */
    private void updateItems(ArrayList<TocRow> items) {
        // The first call creates the adapter with the current theme; later calls reuse it and only
        // swap the list.
        if (adapter == null) {
            adapter = new TocAdapter(items, theme);
            attachAdapter();
        } else {
            adapter.setItems(items);
            attachAdapter();
        }
    }

    private @Nullable TocHost findListener() {
        // The parent fragment takes precedence over the context when both implement TocHost.
        Fragment parent = getParentFragment();
        if (parent instanceof TocHost) {
            return (TocHost) parent;
        }

        Context context = getContext();
        if (context instanceof TocHost) {
            return (TocHost) context;
        }
        return null;
    }

    /**
     * Builds the rows and summary views and then adds it to the adapter.
     */
    private void buildRows() {
        // Rows are flattened in display order: one title row, then for each chapter an optional
        // chapter row followed by its page rows.
        ArrayList<TocRow> rowItems = new ArrayList<>();
        EducationTitle title = null;
        List<EducationElement> chapters = null;
        if (listener != null) {
            title = listener.getTitle();
            chapters = listener.getSummary().getTopicsWithOther(getContext());
        }
        // Without a host, title or chapter list, an empty list is still passed, so an adapter
        // exists and shows nothing.
        if (title == null || chapters == null) {
            updateItems(rowItems);
            return;
        }

        rowItems.add(new TitleRow(title));

        for (EducationElement chapter : chapters) {
            // The chapter row is left out only when the list holds exactly one element and it is
            // of type Title, so its pages sit directly under the title row. Example: one Title
            // element with 3 pages gives 4 rows; two chapters with 2 pages each give 1 + 2 + 4 =
            // 7. An empty list never enters the loop, so get(0) is not reached.
            if (chapters.size() > 1 || chapters.get(0).getType() != ElementType.Title) {
                rowItems.add(new ChapterRow(chapter, showCompletion));
            }

            List<EducationElement> pages = chapter.getChildElements();
            // A chapter with no pages keeps its chapter row, if shown, but adds no page rows.
            if (pages == null || pages.size() <= 0) {
                continue;
            }

            for (int i = 0; i < pages.size(); i++) {
                EducationElement page = pages.get(i);
                // Only each chapter's last page is flagged, which hides its separator; 3 pages
                // give false, false, true.
                rowItems.add(new PageRow(page, i == pages.size() - 1, showCompletion, pageListener));
            }
        }
        updateItems(rowItems);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme while removing the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        Bundle b = getArguments();
        if (b != null) {
            // Missing arguments leave patientContext null and showCompletion false.
            patientContext = b.getParcelable(PATIENT_CONTEXT_KEY);
            showCompletion = b.getBoolean(SHOW_COMPLETION_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_education_table_of_contents_fragment, container, false);

        // The theme must be known before the background is colored here and before rows are built.
        IPEOrganization org = patientContext != null ? patientContext.getOrganization() : null;
        if (org != null) {
            theme = org.getTheme();
        }

        if (theme != null) {
            view.setBackgroundColor(
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }

        recyclerView = view.findViewById(R.id.toc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Resolved here because onViewCreated calls buildRows next, and buildRows reads it.
        listener = findListener();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs every time the view is created, so a recreated view reads fresh data from the host.
        buildRows();
    }

    private interface PageSelectListener {
        void onPageSelected(String pageId);
    }

    /**
     * The view type each row returns picks the holder layout, and each row then binds its own data
     * into that holder.
     */
    private static class TocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TocRow> items;
        private IPETheme theme;

        TocAdapter(List<TocRow> items, IPETheme theme) {
            this.items = items;
            this.theme = theme;
        }

        /**
         * Replaces the whole list and rebinds every row; no per-item change is computed.
         */
        void setItems(ArrayList<TocRow> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TocRow row = items.get(position);
            // A null entry leaves the recycled holder showing whatever it showed before.
            if (row == null) {
                return;
            }
            row.bind(holder);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return TocRow.createViewHolder(viewType, parent, theme);
        }

    }

    /**
     * TitleRow, ChapterRow and PageRow return view types 1, 2 and 3, and createViewHolder maps
     * each number back to a layout. Any number other than 1 or 2 gets a page holder.
     */
    private abstract static class TocRow {
        abstract int getViewType();

        abstract void bind(RecyclerView.ViewHolder holder);

        static RecyclerView.ViewHolder createViewHolder(int viewType, ViewGroup parent, IPETheme theme) {
            switch (viewType) {
                case 2:
                    return ChapterRow.createViewHolder(parent, theme);
                case 1:
                    return TitleRow.createViewHolder(parent, theme);
                case 3:
                default:
                    return PageRow.createViewHolder(parent, theme);
            }
        }
    }

    private static class TitleRow extends TocRow {
        private final EducationTitle title;

        TitleRow(EducationTitle title) {
            this.title = title;
        }

        /**
         * The theme may be null; the title color is then left as the layout sets it.
         */
        static TitleViewHolder createViewHolder(ViewGroup parent, @Nullable IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wp_education_table_of_contents_title_cell, parent, false);

            return new TitleViewHolder(view, theme);
        }

        @Override
        int getViewType() {
            return 1;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            // The instanceof check means a holder of another type is left unchanged.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(title);
            }
        }

        private static class TitleViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;

            TitleViewHolder(View itemView, @Nullable IPETheme theme) {
                super(itemView);
                titleLabel = itemView.findViewById(R.id.title_label);
                if (theme != null) {
                    titleLabel.setTextColor(theme.getBrandedColor(
                            itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                }
            }

            void bind(EducationTitle title) {
                titleLabel.setText(title.getDisplayName());
            }
        }
    }

    private static class ChapterRow extends TocRow {
        private final EducationElement chapter;
        private final boolean showProgress;

        ChapterRow(EducationElement chapter, boolean showProgress) {
            this.chapter = chapter;
            this.showProgress = showProgress;
        }

        static ChapterViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wp_education_table_of_contents_chapter_cell, parent, false);
            return new ChapterViewHolder(view, theme);
        }

        @Override
        int getViewType() {
            return 2;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            if (holder instanceof ChapterViewHolder) {
                ((ChapterViewHolder) holder).bind(chapter, showProgress);
            }
        }

        private static class ChapterViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final TextView percentLabel;
            private final CaterpillarView progressView;
            /**
             * A percent format multiplies by 100, so 0.75 is shown as 75% in an English locale.
             */
            private NumberFormat percentFormat = NumberFormat.getPercentInstance();

            ChapterViewHolder(View itemView, IPETheme theme) {
                super(itemView);
                titleLabel = itemView.findViewById(R.id.title_label);
                percentLabel = itemView.findViewById(R.id.percent_completion_label);
                progressView = itemView.findViewById(R.id.progress_view);

                if (theme != null) {
                    itemView.setBackgroundColor(theme.getBrandedColor(
                            itemView.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                    titleLabel.setTextColor(theme.getBrandedColor(
                            itemView.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                    progressView.setPositiveColor(theme.getBrandedColor(
                            itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
                    progressView.setNegativeColor(theme.getBrandedColor(
                            itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR));
                }

                // Set on every holder, whether or not there is a theme.
                progressView.setDefaultColor(itemView.getResources().getColor(R.color.wp_Education_Unread));
            }

            void bind(EducationElement chapter, boolean showProgress) {
                titleLabel.setText(chapter.getDisplayName());
                // GONE rather than INVISIBLE, so the row collapses when progress is hidden.
                int visibility = showProgress ? View.VISIBLE : View.GONE;
                percentLabel.setVisibility(visibility);
                progressView.setVisibility(visibility);
                if (showProgress) {
                    String percentValue = percentFormat.format(chapter.getProgress());
                    percentLabel.setText(percentValue);
                    // The spoken description puts the same formatted percent into a localized
                    // sentence.
                    percentLabel.setContentDescription(
                            percentLabel.getContext().getString(R.string.wp_education_percentage_understood_voiceOver_text, percentValue));
                    // A new provider is made on each bind, so a recycled holder shows the chapter
                    // bound now.
                    progressView.setDataProvider(new ProgressDataProvider(chapter));
                }
            }

            /**
             * Helper class for building the data provider for the progress bar
             */
            private static class ProgressDataProvider implements CaterpillarView.DataProvider {
                private final List<EducationElement> pages;

                /**
                 * Holds the chapter's child list as given; a chapter with no child list has no
                 * items.
                 */
                ProgressDataProvider(EducationElement chapter) {
                    this.pages = chapter.getChildElements();
                }

                @Override
                public int getItemCount() {
                    // A null child list counts as zero items.
                    return pages == null ? 0 : pages.size();
                }

                @Override
                public CaterpillarView.Polarity getPolarity(int index) {
                    // Done maps to positive, Question to negative, and Unread, null or any other
                    // status to default.
                    ElementStatus status = pages.get(index).getStatus();
                    if (status == null) {
                        return CaterpillarView.Polarity.DEFAULT;
                    }
                    switch (status) {
                        case Done:
                            return CaterpillarView.Polarity.POSITIVE;
                        case Unread:
                            return CaterpillarView.Polarity.DEFAULT;
                        case Question:
                            return CaterpillarView.Polarity.NEGATIVE;
                    }
                    return CaterpillarView.Polarity.DEFAULT;
                }
            }
        }
    }

    private static class PageRow extends TocRow {
        private final EducationElement page;
        private final boolean last;
        private final boolean showCompletion;
        /**
         * Weak, so a row does not keep the listener alive; once it has been collected, clicks are
         * ignored.
         */
        private final WeakReference<PageSelectListener> listenerRef;

        PageRow(EducationElement page, boolean last, boolean showCompletion,
                PageSelectListener listener) {
            this.page = page;
            this.last = last;
            this.showCompletion = showCompletion;
            listenerRef = new WeakReference<>(listener);
        }

        static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, IPETheme theme) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.wp_education_table_of_contents_page_cell, parent, false);
            return new PageViewHolder(view, theme);
        }

        @Override
        int getViewType() {
            return 3;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder) {
            if (holder instanceof PageViewHolder) {
                ((PageViewHolder) holder).bind(page, last, showCompletion, listenerRef);
            }
        }

        private static class PageViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleLabel;
            private final ImageView statusIcon;
            private final View separator;
            private final View rootView;
            private final int positiveColor;
            private final int inconclusiveColor;

            /**
             * Colors are resolved once per holder: the theme's positive and inconclusive colors,
             * or green and magenta when there is no theme.
             */
            PageViewHolder(View itemView, IPETheme theme) {
                super(itemView);

                if (theme != null) {
                    positiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                    inconclusiveColor = theme.getBrandedColor(itemView.getContext(), IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR);
                } else {
                    positiveColor = Color.GREEN;
                    inconclusiveColor = Color.MAGENTA;
                }

                rootView = itemView;
                titleLabel = itemView.findViewById(R.id.title_label);
                statusIcon = itemView.findViewById(R.id.status_icon_image);
                separator = itemView.findViewById(R.id.separator_view);
            }

            void bind(EducationElement page, boolean last, boolean showCompletion,
                    final WeakReference<PageSelectListener> listenerRef) {
                final String elementKey = page.getElementKey();
                titleLabel.setText(page.getDisplayName());

                // Replaced on each bind, and the key is captured at bind time, so a recycled
                // holder reports the page it now shows.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageSelectListener listener = listenerRef.get();
                        if (listener != null) {
                            listener.onPageSelected(elementKey);
                        }
                    }
                });

                separator.setVisibility(last ? View.GONE : View.VISIBLE);
                // When completion is off, the icon is hidden and the status switch is skipped.
                statusIcon.setVisibility(showCompletion ? View.VISIBLE : View.GONE);
                if (showCompletion) {
                    ElementStatus status = page.getStatus();
                    // A page with no status is drawn as Unread.
                    if (status == null) {
                        status = ElementStatus.Unread;
                    }
                    switch (status) {
                        case Done:
                            statusIcon.setColorFilter(positiveColor);
                            statusIcon.setImageResource(R.drawable.ic_done);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_understand_voiceOver_text));
                            break;
                        case Question:
                            statusIcon.setColorFilter(inconclusiveColor);
                            statusIcon.setImageResource(R.drawable.ic_question);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_I_have_questions_voiceOver_text));
                            break;
                        default:
                            // Clearing the filter removes any tint left by an earlier Done or
                            // Question bind of this recycled holder.
                            statusIcon.setColorFilter(null);
                            statusIcon.setImageResource(R.drawable.ic_ring);
                            statusIcon.setContentDescription(statusIcon.getContext().getString(R.string.wp_education_your_response_no_response_voiceOver_text));
                            break;
                    }
                }
            }
        }
    }

}
