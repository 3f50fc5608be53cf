/*
 * Builds a flat, sectioned list of care team members for a RecyclerView, mixing section-title
 * strings and member items in one list. setData splits a CareTeamList into pinned, visible and
 * other members (the last two with pinned members removed), inserts localized titles, and rebuilds
 * the list. View types, binding and, for a grid, span sizes all follow from whether an entry is a
 * String. Title wording switches to a nickname-based form when the session is a proxy and the
 * patient has a non-blank nickname.
 */
package com.brivitra.patientengagement.careteam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.viewholders.CareTeamHolder;
import com.brivitra.patientengagement.careteam.viewholders.ProviderListHolder;
import com.brivitra.patientengagement.careteam.viewholders.SectionHeaderHolder;
import com.brivitra.patientengagement.careteam.model.CareTeamList;
import com.brivitra.patientengagement.careteam.model.CareTeamListItem;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerView.Adapter} that populates the list of care team providers
 */
public class ProviderListAdapter extends RecyclerView.Adapter<CareTeamHolder> {
    /**
     * Row kind for String entries in items, which are section titles; every other entry uses
     * ITEM_VIEW_TYPE.
     */
    private static int HEADER_VIEW_TYPE = 0;
    private static int ITEM_VIEW_TYPE = 1;
    private final View.OnClickListener clickListener;
    /**
     * Ordered rows: each String is a section title and any other object is a member; setData
     * replaces the whole list rather than editing it.
     */
    private List<Object> items;
    private CareTeamList data;
    private final PatientContext patientContext;
    private final Context context;
    /**
     * Stays null unless the supplied manager is a GridLayoutManager; only then are title rows
     * stretched across all columns.
     */
    private GridLayoutManager layoutManager;

    public ProviderListAdapter(PatientContext patientContext, View.OnClickListener itemClickListener,
                               RecyclerView.LayoutManager layoutManager, Context context) {
        this.patientContext = patientContext;
        this.clickListener = itemClickListener;
        items = new ArrayList<>();
        this.context = context;
        this.layoutManager = null;
        if (layoutManager instanceof GridLayoutManager) {
            this.layoutManager = (GridLayoutManager) layoutManager;
        }
    }

    private String getHeaderText(int proxyResId, int nonProxyResId) {
        boolean shouldDisplayProxyHeader = false;
        String nickname = null;

        // The proxy wording needs both a proxy session and a patient whose nickname is not null or
        // whitespace; otherwise the plain string is used with no format argument.
        if (patientContext.isPatientProxy() && patientContext.getPatient() != null) {
            nickname = patientContext.getPatient().getNickname();
            shouldDisplayProxyHeader = !StringUtils.isNullOrWhiteSpace(nickname);
        }

        if (shouldDisplayProxyHeader) {
            return context.getString(proxyResId, nickname);
        }

        return context.getString(nonProxyResId);
    }

    private void applySpanSizeLookup() {
        if (layoutManager != null && data != null) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Titles take the full span count, so in a two-column grid a title takes 2 and
                    // sits on its own line, while each member fills one cell.
                    return (data != null && items.get(position) instanceof String) ? layoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    private String getRtlsHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_added_via_rtls_header_proxy, R.string.wp_care_team_list_providers_added_via_rtls_header);
    }

    private String getInRoomHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_currently_in_room_header_proxy, R.string.wp_care_team_list_providers_currently_in_room_header);

    }

    private String getStandardCareTeamHeaderText() {
        return getHeaderText(R.string.wp_care_team_list_providers_standard_care_team_header_proxy, R.string.wp_care_team_list_providers_standard_care_team_header);
    }

    @Override
    public CareTeamHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wp_careteam_sectionheader,
                    viewGroup, false);
            return new SectionHeaderHolder(view);
        } else if (viewType == ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.wp_careteam_providerlist_item, viewGroup, false);
            // Only member rows get the click listener, so section titles do not respond to taps.
            view.setOnClickListener(clickListener);
            return new ProviderListHolder(view);
        }
        // Reached only for a view type other than the two defined above.
        throw new IllegalArgumentException("Unexpected viewType parameter");
    }

    public void setData(CareTeamList data) {
        this.data = data;
        this.items = new ArrayList<>();

        // A null list leaves the adapter empty but still refreshes, so old rows disappear.
        if (data == null) {
            notifyDataSetChanged();
            return;
        }

        ArrayList<CareTeamListItem> pinnedList = data.getPinnedMembers();
        ArrayList<CareTeamListItem> visibleList = data.excludePinned(data.getVisibleMembers());
        ArrayList<CareTeamListItem> hiddenList = data.excludePinned(data.getOtherMembers());

        boolean hasPinnedList = !pinnedList.isEmpty();
        boolean hasVisibleList = !visibleList.isEmpty();
        boolean hasHiddenList = !hiddenList.isEmpty();

        if (hasPinnedList) {
            items.add(getInRoomHeaderText());
            items.addAll(pinnedList);
        }

        if (hasVisibleList) {
            // The standard-team title appears only when another section exists, so a list with
            // only visible members has no titles. With 1 pinned, 2 visible and 0 other members,
            // items becomes [in-room title, pinned, standard title, visible, visible], five rows.
            if (hasPinnedList || hasHiddenList) {
                items.add(getStandardCareTeamHeaderText());
            }
            items.addAll(visibleList);
        }

        if (hasHiddenList) {
            items.add(getRtlsHeaderText());
            items.addAll(hiddenList);
        }

        if (layoutManager != null) {
            // The lookup is installed after items is filled and reads items at layout time, so it
            // always matches the current rows.
            applySpanSizeLookup();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CareTeamHolder rows, int i) {
        // Each holder receives either a title string or a member item, matching the view type
        // chosen for position i.
        rows.bind(items.get(i), patientContext);
    }

    /**
     * @return the set of item objects in the correct order and with section titles as string value.
     */
    public List<Object> getItems() {
        // Returns the adapter's own list, so its positions match the rows on screen until the next
        // setData replaces it.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Uses the same String test as the span lookup, so header layout and full-width spans
        // always go together.
        return items.get(i) instanceof String ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }
}
