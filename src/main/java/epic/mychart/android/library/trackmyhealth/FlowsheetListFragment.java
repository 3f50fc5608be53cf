/*
 * Loads the patient's flowsheets, lists active ones before completed ones, and layers Google Fit
 * linking on top. After the flowsheet load it either builds the list adapter or, when there is
 * exactly one active flowsheet, no completed ones and a navigator, skips the list and later opens
 * that flowsheet directly. In both cases it loads Google Fit info through
 * FlowsheetGoogleFitCallback, which sets googleFitInfo and relinkRequested and calls
 * collectGoogleFitRows and finishLoading back here. The Google Fit links screen is opened with
 * request code 1, and its result updates the linked devices, the connection state and the manage
 * button.
 */
package epic.mychart.android.library.trackmyhealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LoadError;
import epic.mychart.android.library.fragments.BaseFragment;
import epic.mychart.android.library.googlefit.AllowedRowInformation;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.googlefit.GoogleFitLinksActivity;
import epic.mychart.android.library.googlefit.GoogleFitManager;
import epic.mychart.android.library.googlefit.GoogleFitService;
import epic.mychart.android.library.googlefit.LinkedDevice;
import epic.mychart.android.library.utilities.SessionStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FlowsheetListFragment extends BaseFragment
{
    // Implemented by the host activity to open a flowsheet's detail page
    public interface FlowsheetNavigator
    {
        void openFlowsheet(Flowsheet flowsheet, @Nullable GoogleFitInfo googleFitInfo, @Nullable HashMap<Integer, String> connectionNames, @Nullable HashMap<Integer, Integer> rowIds, @Nullable HashMap<Integer, String> googleFitApps, boolean startInEditMode);
    }

    /**
     * Shown while loading; hidden by this fragment or by FlowsheetGoogleFitCallback once there is
     * something to show.
     */
    View loadingView;
    RecyclerView recyclerView;
    /**
     * Set in onAttach only when the host activity implements FlowsheetNavigator; while it is null,
     * the single-flowsheet shortcut is not taken.
     */
    FlowsheetNavigator navigator;
    // The view displayed when there are no active or completed flowsheets
    private TextView emptyView;
    private BottomButton manageConnectionsButton;
    /**
     * Package-visible so FlowsheetGoogleFitCallback can open the first entry when going straight
     * to a single flowsheet.
     */
    final List<Flowsheet> activeFlowsheets = new ArrayList<>();
    private final List<Flowsheet> completedFlowsheets = new ArrayList<>();

    /**
     * Null until the Google Fit info load succeeds; onActivityResult ignores link results while it
     * is null.
     */
    GoogleFitInfo googleFitInfo;
    /**
     * Display name per Google Fit row type, filled by collectGoogleFitRows; both blood pressure
     * types map to one shared name.
     */
    private final HashMap<Integer, String> connectionNames = new HashMap<>();
    /**
     * Row id per Google Fit row type; if several rows share a type, the last one visited wins.
     */
    private final HashMap<Integer, Integer> rowIdsByType = new HashMap<>();
    boolean relinkRequested; // Set when the user agrees to relink Google Fit

    /**
     * Created in onCreate, so it exists before onViewCreated starts the loads that read it.
     */
    GoogleFitManager googleFitManager;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the one used by openGoogleFitLinks.
        if (requestCode == 1)
        {
            if (googleFitInfo == null)
            {
                return;
            }

            if (resultCode == Activity.RESULT_OK)
            {
                // The linked device list is replaced only when the links screen returned a new
                // one.
                ArrayList<LinkedDevice> otherConnections = data.getParcelableArrayListExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_OTHER_CONNECTIONS");
                if (otherConnections != null)
                {
                    googleFitInfo.setLinkedDevices(otherConnections);
                }

                // A status of 0 means the connection setting was not changed
                int connectionStatus = data.getIntExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_CONNECTION_STATUS", 0);
                // A positive status sets both connected and sync on, and a negative status sets
                // both off: 1 gives true for both, -1 gives false for both.
                if (connectionStatus != 0)
                {
                    googleFitInfo.getLinkInformation().setConnected(connectionStatus > 0);
                    googleFitInfo.getLinkInformation().setSyncEnabled(connectionStatus > 0);
                }


                // Rebuilt so the label reflects the new connection state and device list.
                setupManageButton();

                boolean reloadFlowsheets = data.getBooleanExtra("epic.mychart.android.library.googlefit.GoogleFitLinksFragment#KEY_RELOAD_READINGS", false);
                if (reloadFlowsheets)
                {
                    // Drops the session's flowsheet caches only when the links screen asks for a
                    // reload.
                    SessionStore.clearFlowsheetCaches();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof FlowsheetNavigator)
        {
            navigator = (FlowsheetNavigator)context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        googleFitManager = new GoogleFitManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.wp_tmh_flowsheet_list_fragment, container, false);
        loadingView = v.findViewById(R.id.wp_flowsheet_list_Loading);
        recyclerView = (RecyclerView)v.findViewById(R.id.wp_general_fragment_container);
        emptyView = (TextView)v.findViewById(R.id.wp_flowsheet_list_empty);
        manageConnectionsButton = (BottomButton)v.findViewById(R.id.wp_manage_connections);


        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null)
        {
            v.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

      FlowsheetService.loadFlowsheets(new FlowsheetService.FlowsheetsListener()
        {
            @Override
            public void onFlowsheetsLoaded(List<Flowsheet> flowsheets)
            {
                activeFlowsheets.clear();
                completedFlowsheets.clear();

                // Splits the result by isActive while keeping the service's order within each
                // group.
                for (Flowsheet flowsheet : flowsheets)
                {
                    if (flowsheet.isActive())
                    {
                        activeFlowsheets.add(flowsheet);
                    }
                    else
                    {
                        completedFlowsheets.add(flowsheet);
                    }
                }

                // Example: one active flowsheet, none completed and a navigator present give
                // false, so no list is built and the Google Fit load runs with openLinks true to
                // open that flowsheet. Two active flowsheets give true, so the list is shown.
                boolean shouldFetchGoogleFitInfo = activeFlowsheets.size() != 1 || (!completedFlowsheets.isEmpty() || navigator == null);
                if (shouldFetchGoogleFitInfo)
                {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerView.setAdapter(createAdapter());
                }
                loadGoogleFitStatus(!shouldFetchGoogleFitInfo);
            }

            @Override
            public void onNoFlowsheets()
            {
                loadingView.setVisibility(View.GONE);
                // Only the empty message is made visible here; no adapter is set.
                emptyView.setText(R.string.wp_flowsheet_list_empty);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(LoadError le)
            {
                loadingView.setVisibility(View.GONE);
                onWebServiceTaskFailed(le, true);
            }
        });
    }

    // Returns true if there are any Google Fit data types
    final boolean collectGoogleFitRows()
    {
        // Requires googleFitInfo to be set, since hasAllowedType and setRowIds read it; the
        // callback assigns it before calling here.
        final Set<Integer> typeSet = new HashSet<>();
        for (Flowsheet f : activeFlowsheets)
        {
            for (FlowsheetRow row : f.getRows())
            {
                int rowType = row.getType();
                FlowsheetDataType dataType = FlowsheetDataType.toDataType(rowType);
                // A row counts only if its type is among the info's allowed rows and its data type
                // is marked as a Google Fit row.
                if (hasAllowedType(dataType) && dataType.isGoogleFitRow())
                {
                    typeSet.add(rowType);
                    // Both blood pressure rows share one display name
                    String rowName = row.getName();
                    if (FlowsheetHelper.isBloodPressure(rowType))
                    {
                        rowName = getString(R.string.wp_flowsheet_blood_pressure);
                    }
                    // These maps are only added to, never cleared, so entries from earlier calls
                    // stay.
                    connectionNames.put(rowType, rowName);
                    rowIdsByType.put(rowType, row.getId());
                }
            }
        }
        if (typeSet.isEmpty())
        {
            return false;
        }

        // Copies the type set into an int array, so each type appears once in the info's row ids,
        // in HashSet iteration order.
        int[] result = new int[typeSet.size()];
        int i = 0;
        Iterator<Integer> iterator = typeSet.iterator();
        while (iterator.hasNext())
        {
            result[i] = iterator.next();
            i++;
        }
        googleFitInfo.setRowIds(result);
        return true;
    }

    private void showGoogleFitSyncPrompt()
    {
        // Accepting the prompt opens the links screen in relink mode; declining needs no action
        // here, because promptSyncNewRows already stores the hidden types.
        SyncPromptListener dialogListener = new SyncPromptListener()
        {
            @Override
            public void onManageConnections()
            {
                openGoogleFitLinks(true);
            }

            @Override
            public void onDeclined()
            {
                // No action needed
            }
        };
        FlowsheetHelper.promptSyncNewRows(getContext(), googleFitManager, googleFitInfo, connectionNames, dialogListener);
    }

    // Connect to Google Fit
    private void setupManageButton()
    {
        // Hidden while its label, padding and click handler are reset, then shown again at the
        // end.
        manageConnectionsButton.setVisibility(View.GONE);
        int connectButtonText = FlowsheetHelper.getGoogleFitButtonLabel(googleFitManager, googleFitInfo);
        manageConnectionsButton.setText(connectButtonText);
        // The bottom padding keeps the last list item clear of the button.
        recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wp_room_for_bottom_button));
        manageConnectionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads relinkRequested at click time, so a relink accepted in the dialog also
                // applies to later clicks.
                openGoogleFitLinks(relinkRequested);
            }
        });
        manageConnectionsButton.setRecyclerView(recyclerView);
        manageConnectionsButton.setVisibility(View.VISIBLE);
    }

    private RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter()
    {
        // Only show headers when there are two sections
        boolean showHeaders = !activeFlowsheets.isEmpty() && !completedFlowsheets.isEmpty();
        // Section headers go into the same Flowsheet list as the entries. The completed header
        // appears whenever completed flowsheets exist, and the active header only when both groups
        // exist.
        List<Flowsheet> items = new ArrayList<>();
        if (showHeaders)
        {
            items.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_active)));
        }
        items.addAll(activeFlowsheets);
        if (!completedFlowsheets.isEmpty())
        {
            items.add(new FlowsheetSectionHeader(getString(R.string.wp_flowsheet_completed)));
            items.addAll(completedFlowsheets);
        }
        return new FlowsheetListAdapter(items);
    }

    /**
     * Maps each allowed row's data type value to its name, skipping blank names; unlike
     * connectionNames, it covers every allowed row, not only those in active flowsheets.
     */
    private HashMap<Integer, String> buildConnectionNames()
    {
        final HashMap<Integer, String> connections = new HashMap<>();
        for (AllowedRowInformation row : googleFitInfo.getAllowedRows())
        {
            String name = row.getName();
            if (!StringUtils.isNullOrWhiteSpace(name))
            {
                connections.put(row.getDataType().getValue(), name);
            }
        }
        return connections;
    }

    public static FlowsheetListFragment newInstance()
    {
        return new FlowsheetListFragment();
    }

    private void loadGoogleFitStatus(final boolean openLinks)
    {
        // When Google Fit is unavailable, the info load is skipped and the same fallback as a
        // failed load runs: open the first active flowsheet without Google Fit data, or show the
        // list.
        if (!GoogleFitService.isAvailable())
        {
            if (openLinks)
            {
                navigator.openFlowsheet(activeFlowsheets.get(0), null, null, null, null, relinkRequested);
            }
            else
            {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            return;
        }

        GoogleFitService.loadGoogleFitInfo(googleFitManager.getConnectionInfo(), new FlowsheetGoogleFitCallback(this, openLinks));
    }


    /**
     * Called by FlowsheetGoogleFitCallback directly, or by RelinkDialogListener after the relink
     * dialog closes. In the single-flowsheet case it passes all the Google Fit data to the
     * navigator. Otherwise it shows the list, sets up the button, may prompt about new rows, and
     * opens the links page if a relink was accepted.
     */
    final void finishLoading(boolean openLinks)
    {
        if (openLinks)
        {
            navigator.openFlowsheet(activeFlowsheets.get(0), googleFitInfo, connectionNames, rowIdsByType, buildConnectionNames(), relinkRequested);
            return;
        }

        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        setupManageButton();
        showGoogleFitSyncPrompt();
        if (relinkRequested)
        {     // Relink was requested, so go to the links page
            openGoogleFitLinks(true);
        }
    }

    private boolean hasAllowedType(FlowsheetDataType type)
    {
        // Linear search of the allowed rows by data type; returns false when none match.
        for (AllowedRowInformation allowedType : googleFitInfo.getAllowedRows())
        {
            if (allowedType.getDataType() == type)
            {
                return true;
            }
        }
        return false;
    }

    private void openGoogleFitLinks(boolean relinkRequested)
    {
        // Passes both name maps and the row ids so the links screen gets what the list collected;
        // request code 1 routes its result to onActivityResult.
        Intent intent = GoogleFitLinksActivity.createIntent(getContext(), googleFitInfo, connectionNames, rowIdsByType, buildConnectionNames(), relinkRequested);
        startActivityForResult(intent, 1);
    }
}
