/*
 * Binds a mixed list in which FlowsheetSectionHeader items, which are Flowsheets themselves, sit
 * among real flowsheets. getItemViewType tells them apart by class, onCreateViewHolder inflates a
 * header or a cell, and onBindViewHolder fills it in. A cell's tap goes to the hosting screen.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.List;

/**
 * The flowsheet list: section headers and a row per flowsheet; tapping a flowsheet asks the
 * screen (a FlowsheetNavigator) to open it.
 */
class FlowsheetListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FLOWSHEET = 1;
    private static final int TYPE_HEADER = 2;

    /**
     * Kept exactly as given, so changes to the list show only after the adapter is notified.
     */
    private final List<Flowsheet> items;

    FlowsheetListAdapter(List<Flowsheet> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof FlowsheetSectionHeader ? TYPE_HEADER : TYPE_FLOWSHEET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new SectionHeaderViewHolder(inflater.inflate(R.layout.wp_section_header_view_holder, parent, false));
        }
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. The cell needs
        // no fields of its own.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wp_tmh_flowsheet_list_cell, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Flowsheet flowsheet = items.get(position);
        // The header test must come first, because a header is also a Flowsheet and would
        // otherwise bind as a cell.
        if (flowsheet instanceof FlowsheetSectionHeader) {
            ((SectionHeaderViewHolder) holder).bind(((FlowsheetSectionHeader) flowsheet).getTitle(), holder.itemView.getContext());
            return;
        }
        ((TextView) holder.itemView.findViewById(R.id.wp_flowsheet_name)).setText(flowsheet.getName());
        holder.itemView.setOnClickListener((View v) -> {
            // If the view's context is not a FlowsheetNavigator, the tap does nothing.
            if (v.getContext() instanceof FlowsheetListFragment.FlowsheetNavigator) {
                ((FlowsheetListFragment.FlowsheetNavigator) v.getContext()).openFlowsheet(flowsheet, null, null, null, null, false);
            }
        });
    }
}
