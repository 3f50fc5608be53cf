/*
 * Feeds the timeline RecyclerView from the delegate's sections by laying their event lists end to
 * end, so adapter position n is the nth event across all sections. For each position, the adapter
 * walks the sections from the start to find the owning section and event. It shows a section
 * header on the first event of every section except the very first item. measureMaxEventHeight
 * should run after the sections load and before the change is announced, so that bound cards
 * receive the tallest measured height. Taps go back to the delegate, which opens the popup through
 * the host.
 */
package com.brivitra.patientengagement.happeningsoon.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonAction;
import com.brivitra.patientengagement.happeningsoon.model2.HappeningSoonEventInfo;
import com.brivitra.patientengagement.happeningsoon.types.HappeningSoonSection;
import com.brivitra.patientengagement.happeningsoon.views.HappeningSoonEventViewHolder;

import java.util.ArrayList;

/**
 * Timeline adapter is an adapter for the horizontally scrolling Happening Soon timeline
 */
class TimelineAdapter extends RecyclerView.Adapter<HappeningSoonEventViewHolder> {
    private HappeningSoonAction delegate;
    private IComponentHost host;
    private Context context;
    /**
     * Tallest card height in pixels seen by measureMaxEventHeight. It is zero until that runs and
     * is never lowered afterwards, so a reload keeps any larger earlier height.
     */
    private int maxEventHeight = 0;

    /**
     * Initializes a timeline adapter with the given creating actions, parent component host and context
     * @param delegate the creating actions for the timeline
     * @param host the parent component host
     * @param context the creating context
     */
    TimelineAdapter(HappeningSoonAction delegate, IComponentHost host, Context context) {
        this.delegate = delegate;
        this.host = host;
        this.context = context;
    }

    /**
     * Measures one card off-screen by inflating a throwaway holder and binding it as the list
     * would. It then measures the card at its exact scaled width in pixels with an unspecified
     * height, so the view reports its natural height. The running maxEventHeight is passed to bind
     * just as onBindViewHolder does.
     */
    private int measureEventHeight(HappeningSoonEventInfo event, Context context, ViewGroup container, HappeningSoonSection section) {
        LayoutInflater inflater = LayoutInflater.from(context);
        HappeningSoonEventViewHolder holder = new HappeningSoonEventViewHolder(inflater.inflate(R.layout.timeline_event, container, false));

        // The theme stays null when there is no session context or organization, and bind receives
        // it as is.
        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }

        holder.bind(event, section.getHighlighted(), theme, true, false, section.getSectionTitle(), maxEventHeight);
        int widthSpec = View.MeasureSpec.makeMeasureSpec((int)UiUtil.convertDPtoPX(context, HappeningSoonEventViewHolder.getScaledWidth(context)), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.itemView.measure(widthSpec, heightSpec);
        return holder.itemView.getMeasuredHeight();
    }

    /**
     * Collects events section by section until the list holds index+1 items. With sections of 2
     * and 3 events, index 3 is not reached after the first section (2 items) but is after the
     * second (5 items), giving the second event of the second section. Out-of-range indexes return
     * null.
     */
    private HappeningSoonEventInfo getEventAt(int index) {
        if (delegate.getSections() == null) {
            return null;
        }
        ArrayList<HappeningSoonEventInfo> events = new ArrayList<>();
        for (HappeningSoonSection section : delegate.getSections()) {
            events.addAll(section.getEvents());
            if (events.size() > index) {
                return events.get(index);
            }
        }
        return null;
    }

    /**
     * Compares the view model by equals against each section's first event. A view model equal to
     * any section's first event therefore counts as first.
     */
    private boolean isFirstInSection(HappeningSoonEventInfo viewModel) {
        if (delegate.getSections() == null) {
            return false;
        }
        for (HappeningSoonSection section : delegate.getSections()) {
            HappeningSoonEventInfo firstEvent = section.getEvents().get(0);
            if (firstEvent.equals(viewModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the section whose running event total first exceeds index. With sizes 2 and 3,
     * indexes 0-1 map to the first section, 2-4 to the second, and 5 or more return null.
     */
    private HappeningSoonSection getSectionAt(int index) {
        if (delegate.getSections() == null) {
            return null;
        }
        int count = 0;
        for (HappeningSoonSection section : delegate.getSections()) {
            count += section.getEvents().size();
            if (index < count) {
                return section;
            }
        }
        return null;
    }

    @Override
    public HappeningSoonEventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timeline_event, parent, false);
        return new HappeningSoonEventViewHolder(view);
    }

    /**
     * Binds and measures every event in every section and keeps the tallest height. Nothing is
     * measured when the fragment supplied no context or container.
     */
    void measureMaxEventHeight(ViewGroup container) {
        if (context == null || container == null) {
            return;
        }
        if (delegate.getSections() == null) {
            return;
        }
        for (HappeningSoonSection section : delegate.getSections()) {
            for (HappeningSoonEventInfo event : section.getEvents()) {
                int eventHeight = measureEventHeight(event, context, container, section);
                if (eventHeight > maxEventHeight) {
                    maxEventHeight = eventHeight;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final HappeningSoonEventViewHolder holder, int position) {
        // A position with no owning section leaves the holder as it was.
        HappeningSoonSection section = getSectionAt(position);
        if (section == null) {
            return;
        }

        HappeningSoonEventInfo event = getEventAt(position);
        Boolean isFirstInSection = isFirstInSection(event);
        // The first item of the whole list gets no header, even though it starts a section.
        Boolean showHeader = isFirstInSection && position > 0;

        IPETheme theme = null;
        if (ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            theme = ContextProvider.get().getContext().getOrganization().getTheme();
        }

        // The listener is always set, to null when canShow refuses. This stops a recycled holder
        // from keeping the click handler of the event it showed before.
        holder.itemView.setOnClickListener(delegate.canShow(event) ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.bindHost(event, host);
            }
        } : null);

        holder.bind(event, section.getHighlighted(), theme, isFirstInSection,
                showHeader, section.getSectionTitle(), maxEventHeight);
    }

    @Override
    public int getItemCount() {
        // The total is the sum of all section sizes, which matches the positions getSectionAt and
        // getEventAt accept.
        if (delegate == null || delegate.getSections() == null) {
            return 0;
        }
        ArrayList<HappeningSoonSection> sections = delegate.getSections();
        if (sections == null) {
            return 0;
        }

        int count = 0;
        for (HappeningSoonSection section : sections) {
            count += section.getEvents().size();
        }
        return count;
    }
}
