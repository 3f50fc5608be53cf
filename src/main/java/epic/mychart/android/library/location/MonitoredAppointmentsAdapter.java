/*
 * Shows the list it was given, by reference, so rows show later changes to that list only after
 * the adapter is told to refresh. Each row is a plain TextView made in code, with no layout file.
 */
package epic.mychart.android.library.location;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;

import java.util.List;

/**
 * One row per watched appointment: its id, department and time.
 */
public class MonitoredAppointmentsAdapter extends RecyclerView.Adapter<MonitoredAppointmentsAdapter.RowHolder> {
    /**
     * Holds a bare TextView; onBindViewHolder casts itemView back to it.
     */
    static final class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(TextView view) {
            super(view);
        }
    }

    private final List<MonitoredForArrivalAppointment> appointments;

    public MonitoredAppointmentsAdapter(List<MonitoredForArrivalAppointment> appointments) {
        this.appointments = appointments;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        // Row text joins CSN, department and arrival time with two spaces, e.g. "42  Cardiology
        // 9:30 AM".
        MonitoredForArrivalAppointment appointment = appointments.get(position);
        ((TextView) holder.itemView).setText(appointment.getCsn() + "  " + appointment.getDepartmentName() + "  " + appointment.getArrivalTime());
    }

    @Override
    public int getItemCount() {
        return appointments.size();
    }
}
