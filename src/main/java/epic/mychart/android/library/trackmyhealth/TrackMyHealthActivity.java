/*
 * Hosts the flowsheet screens in one fragment container. The list fragment goes in first, and
 * choosing a flowsheet swaps in that flowsheet's detail fragment. The activity serves as the
 * list's FlowsheetNavigator, so the list calls openFlowsheet on it instead of starting screens
 * itself.
 */
package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.googlefit.GoogleFitInfo;

import java.util.HashMap;

/**
 * Track My Health: the patient's flowsheets, and the one opened from them (or the only one).
 */
public class TrackMyHealthActivity extends TitledMyChartActivity implements FlowsheetListFragment.FlowsheetNavigator {
    public static Intent makeIntent(Context context) {
        return new Intent(context, TrackMyHealthActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.wp_general_fragment_container;
    }

    @Override
    protected void initializeViews() {
        setTitle(R.string.wp_track_my_health_title);
        findViewById(R.id.Loading_Container).setVisibility(View.GONE);
        // After recreation the fragment manager restores the earlier fragment, so adding only into
        // an empty container avoids stacking a second list.
        if (getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.wp_general_fragment_container, FlowsheetListFragment.newInstance()).commit();
        }
    }

    @Override
    public void openFlowsheet(Flowsheet flowsheet, GoogleFitInfo googleFitInfo, HashMap<Integer, String> connectionNames, HashMap<Integer, Integer> rowIds,
                              HashMap<Integer, String> googleFitApps, boolean startInEditMode) {
        setTitle(flowsheet.getName());
        // Putting the replace on the back stack lets Back bring the list fragment back.
        getSupportFragmentManager().beginTransaction().replace(R.id.wp_general_fragment_container, FlowsheetDetailFragment.newInstance(flowsheet))
                .addToBackStack(null).commit();
    }
}
