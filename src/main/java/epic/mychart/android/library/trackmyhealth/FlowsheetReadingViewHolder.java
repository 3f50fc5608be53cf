/*
 * Displays one reading. bind formats the time and value, chooses the value's colour from the row's
 * limits through FlowsheetHelper, and routes taps to the listener.
 */
package epic.mychart.android.library.trackmyhealth;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateUtil;

/**
 * A reading's row: its time and value with the row's unit, in the warning colour when out of
 * the row's range. Tapping a reading the patient entered opens it to be changed.
 */
class FlowsheetReadingViewHolder extends RecyclerView.ViewHolder {
    /**
     * Receives the flowsheet and its row along with the tapped reading.
     */
    interface OnReadingClickListener {
        void onReadingClicked(Flowsheet flowsheet, FlowsheetRowWithReadings row, FlowsheetReading reading);
    }

    private final TextView dateText;
    private final TextView valueText;

    FlowsheetReadingViewHolder(View itemView) {
        super(itemView);
        dateText = itemView.findViewById(R.id.wp_reading_date);
        valueText = itemView.findViewById(R.id.wp_reading_value);
    }

    void bind(final Flowsheet flowsheet, final FlowsheetRowWithReadings row, final FlowsheetReading reading, final OnReadingClickListener listener) {
        // Two-readings flowsheets show the date alone, and other flowsheets show date and time.
        DateUtil.DateFormatType format = flowsheet.isTwoReadings() ? DateUtil.DateFormatType.DATE : DateUtil.DateFormatType.DATETIME;
        dateText.setText(DateUtil.formatDate(itemView.getContext(), reading.getDate(), format));
        valueText.setText(itemView.getContext().getString(R.string.wp_flowsheet_reading_value, reading.getValue(), row.getRow().getUnit()));
        // isNumeric guards parseDouble, so a value such as "" or plain text skips the range test
        // and stays black.
        boolean outOfRange = FlowsheetHelper.isNumeric(reading.getValue()) && FlowsheetHelper.isOutOfRange(Double.parseDouble(reading.getValue()), row.getRow());
        valueText.setTextColor(outOfRange ? FlowsheetHelper.getNegativeTextColor(itemView.getContext()) : FlowsheetHelper.getBlackColor(itemView.getContext()));
        // Setting null for read-only readings also clears any listener left over on a recycled
        // holder.
        itemView.setOnClickListener(reading.isReadOnly() ? null : v -> listener.onReadingClicked(flowsheet, row, reading));
    }
}
