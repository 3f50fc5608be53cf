/*
 * The flowsheet comes from the fragment arguments. Once the view exists, loadReadings fetches the
 * rows through FlowsheetService, and showRows rebuilds the container with a title and a
 * RecyclerView for each row. Each adapter receives that row's readings with month headers mixed
 * in. loadingView stays visible for the length of each load.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.ui.BottomButton;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.utilities.LocaleUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A flowsheet's readings, row by row and month by month, newest first; a new reading is added
 * with the bottom button, and a reading the patient entered is changed by tapping it (both
 * through AddFlowsheetReadingsActivity, request 12345, after which the readings load again).
 */
public class FlowsheetDetailFragment extends BaseFragment {
    private static final String KEY_FLOWSHEET = "epic.mychart.android.library.trackmyhealth.FlowsheetDetailFragment#KEY_FLOWSHEET";

    private Flowsheet flowsheet;
    private LinearLayout rowsContainer;
    private View loadingView;

    public static FlowsheetDetailFragment newInstance(Flowsheet flowsheet) {
        FlowsheetDetailFragment fragment = new FlowsheetDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FLOWSHEET, flowsheet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments, so instances
        // should come from newInstance.
        flowsheet = requireArguments().getParcelable(KEY_FLOWSHEET);
        View view = inflater.inflate(R.layout.wp_tmh_flowsheet_detail_fragment, container, false);
        rowsContainer = view.findViewById(R.id.wp_flowsheet_rows);
        loadingView = view.findViewById(R.id.wp_flowsheet_detail_loading);
        BottomButton addButton = view.findViewById(R.id.wp_flowsheet_add_reading);
        addButton.setText(R.string.wp_flowsheet_add_reading);
        // A new reading defaults to the moment of the tap.
        addButton.setOnClickListener(v -> FlowsheetHelper.launchAddReading(this, flowsheet, new Date()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading waits for onViewCreated because the callbacks use loadingView and rowsContainer,
        // which are set in onCreateView.
        loadReadings();
    }

    private void loadReadings() {
        // Both callbacks hide it again, so a failed load doesn't leave it showing.
        loadingView.setVisibility(View.VISIBLE);
        FlowsheetService.loadReadings(flowsheet, new FlowsheetService.ReadingsListener() {
            @Override
            public void onReadingsLoaded(List<FlowsheetRowWithReadings> rows) {
                loadingView.setVisibility(View.GONE);
                showRows(rows);
            }

            @Override
            public void onLoadFailed(LoadError error) {
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(error, false);
            }
        });
    }

    private void showRows(List<FlowsheetRowWithReadings> rows) {
        // A response that arrives after the fragment is detached finds no context and is dropped.
        if (getContext() == null) {
            return;
        }
        // Clearing first makes a reload replace the old rows instead of adding a second set.
        rowsContainer.removeAllViews();
        for (FlowsheetRowWithReadings row : rows) {
            TextView name = new TextView(getContext());
            name.setText(row.getRow().getName());
            name.setTextAppearance(R.style.WP_Text_Body);
            rowsContainer.addView(name);
            RecyclerView list = new RecyclerView(getContext());
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(new FlowsheetReadingAdapter(this, flowsheet, row, withMonthHeaders(row.getReadings())));
            rowsContainer.addView(list);
        }
    }

    /** The readings with the header of each month before its first reading. */
    private static List<FlowsheetReading> withMonthHeaders(List<FlowsheetReading> readings) {
        // Readings are compared by year*12 + Calendar.MONTH, so the same month in different years
        // gets separate headers. For newest-first readings A and B in one month and C in the month
        // before, the result is header(A), A, B, header(C), C. Each header carries the date of the
        // first reading in its month.
        List<FlowsheetReading> items = new ArrayList<>();
        // -1 matches no real month index, so the first reading always gets a header. An empty list
        // gives an empty result.
        int month = -1;
        for (FlowsheetReading reading : readings) {
            Calendar calendar = Calendar.getInstance(LocaleUtil.getLocale());
            calendar.setTime(reading.getDate());
            int readingMonth = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
            if (readingMonth != month) {
                month = readingMonth;
                items.add(new FlowsheetReadingSectionHeader(reading.getDate()));
            }
            items.add(reading);
        }
        return items;
    }

    @Override
    protected void onPostLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from this request reloads. A cancelled edit leaves the list as
        // it is.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            loadReadings();
        }
    }
}
