/*
 * RecyclerView adapter for one flowsheet row's readings, where section headers are mixed into the
 * reading list as FlowsheetReadingSectionHeader items. Each position picks a header or reading
 * view type. Tapping a reading cell opens the add-reading screen for that reading's date,
 * preloaded with the readings already recorded in that day or minute.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.SectionHeaderViewHolder;

import java.util.HashMap;
import java.util.List;

class FlowsheetReadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Fragment fragment;
    /**
     * Held by reference, not copied here; positions index it directly for the count, the view type
     * and binding.
     */
    private List<FlowsheetReading> readings;
    private Flowsheet flowsheet;
    private FlowsheetRowWithReadings row;


    public FlowsheetReadingAdapter(Fragment fragment, Flowsheet flowsheet, FlowsheetRowWithReadings row, List<FlowsheetReading> readings)
    {
        this.fragment = fragment;
        this.flowsheet = flowsheet;
        this.row = row;
        this.readings = readings;
    }

    @Override
    public int getItemCount()
    {
        return readings.size();
    }

    private static final int TYPE_READING = 1;
    private static final int TYPE_HEADER = 2;

    @Override
    public int getItemViewType(int position)
    {
        // Header items return TYPE_HEADER so onCreateViewHolder inflates a header cell; the holder
        // cast in onBindViewHolder depends on this match.
        return readings.get(position) instanceof FlowsheetReadingSectionHeader ? TYPE_HEADER : TYPE_READING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        FlowsheetReading reading = readings.get(position);
        if (reading instanceof FlowsheetReadingSectionHeader)
        {
            ((SectionHeaderViewHolder) holder).bind(((FlowsheetReadingSectionHeader) reading).getTitle(fragment.getContext()), fragment.getContext());
        }
        else
        {
            FlowsheetReadingViewHolder readingHolder = (FlowsheetReadingViewHolder) holder;
            readingHolder.bind(flowsheet, row, reading, new FlowsheetReadingViewHolder.OnReadingClickListener()
            {
                @Override
                public void onReadingClicked(Flowsheet f, FlowsheetRowWithReadings r, FlowsheetReading reading)
                {
                    // Read-only readings are treated as a used date; other readings count as used
                    // only when they are FlowsheetTwoReadings that report isDateUsed.
                    boolean singleReadingFlowsheet = reading.isReadOnly();
                    boolean isDateUsed;
                    if (singleReadingFlowsheet)
                    {
                        isDateUsed = true;
                    }
                    else
                    {
                        if (reading instanceof FlowsheetTwoReadings)
                        {
                            isDateUsed = ((FlowsheetTwoReadings)reading).isDateUsed();
                        }
                        else
                        {
                            isDateUsed = false;
                        }
                    }

                    // Existing readings are looked up from the session using the flowsheet's day
                    // or minute rule for the clicked reading's date.
                    HashMap<String, FlowsheetReading> existingReadings = FlowsheetHelper.getReadingsByKey(f, reading.getDate());
                    // The last argument is true when the date is unused, the same convention as
                    // launchAddReading.
                    Intent intent = AddFlowsheetReadingsActivity.makeIntent(fragment.getContext(), flowsheet, reading.getDate(), existingReadings, !isDateUsed);
                    // 12345 is the request code returned to the fragment's onActivityResult.
                    fragment.startActivityForResult(intent, 12345);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // Only the two view types produced by getItemViewType are handled.
        switch (viewType)
        {
            case TYPE_READING:
                v = inflater.inflate(R.layout.wp_tmh_flowsheet_row_detail_cell, parent, false);
                return new FlowsheetReadingViewHolder(v);
            case TYPE_HEADER:
                v = inflater.inflate(R.layout.wp_section_header_view_holder, parent, false);
                return new SectionHeaderViewHolder(v);
            default:
                // This should never happen
                return null;
        }
    }
}
