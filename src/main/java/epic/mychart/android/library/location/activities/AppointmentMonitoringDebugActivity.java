/*
 * Lists the appointments that the arrival monitoring manager currently tracks, on a diagnostic
 * screen whose title is set in code. The list is read once in initializeViews and handed to an
 * adapter, and an empty-state view is shown when that list has no items. The remaining overrides
 * return fixed defaults.
 */
package epic.mychart.android.library.location.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.MonitoredAppointmentsAdapter;

public class AppointmentMonitoringDebugActivity extends TitledMyChartActivity {

    private ViewGroup emptyStateView;
    private RecyclerView recyclerView;
    private MonitoredAppointmentsAdapter adapter;

    @Override
    protected void onToolbarReady() {
        setTitle("Monitored Appointments");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_apt_monitoring_debug_activity;
    }

    @Override
    protected void initializeViews() {
        emptyStateView = (ViewGroup)findViewById(R.id.wp_apt_monitoring_activity_emptystate);
        recyclerView = (RecyclerView)findViewById(R.id.wp_apt_monitoring_activity_recyclerview);
        // A fixed size tells RecyclerView that item changes won't resize the list itself, so it
        // can skip relayout.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        // The snapshot is taken only here. onResume does not reload it, so the screen shows the
        // state from when the views were built.
        adapter = new MonitoredAppointmentsAdapter(AppointmentArrivalMonitoringManager.getMonitoredAppointments(this));
        recyclerView.setAdapter(adapter);

        //toggle visibility of the empty state view
        if (adapter.getItemCount() > 0) {
            // INVISIBLE rather than GONE keeps the empty-state view's layout space when the list
            // has items.
            emptyStateView.setVisibility(View.INVISIBLE);
        } else {
            emptyStateView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    protected void onBeforeLoad() {

    }

    protected void onAfterLoad() {

    }

    protected boolean shouldSkipLoad() {
        return false;
    }

    @Override
    protected boolean shouldShowPatientTitle() {
        return false;
    }

    protected Object getExtraData() {
        return null;
    }

    @Override
    protected void restoreData(Bundle savedInstanceState) {

    }

    protected boolean shouldAllowAction(Object action) {
        return false;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }
}
