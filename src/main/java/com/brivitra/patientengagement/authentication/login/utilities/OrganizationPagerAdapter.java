package com.brivitra.patientengagement.authentication.login.utilities;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brivitra.patientengagement.authentication.login.fragments.ExtraItemFragment;
import com.brivitra.patientengagement.authentication.login.fragments.OrgFragment;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganizationPagerAdapter extends FragmentStateAdapter {

    private List<OrganizationLogin> items = null;
    private final boolean hasExtraItem;

    // FragmentStateAdapter assumes that each fragment has a "unique" itemId when calling containsItem/getItemId,
    // and Fragments associated with a given page are stored by id.
    // So each organization gets a stable id here, which lets its OrgFragment be reused when items
    // are added, deleted, or updated.
    private final Map<String, Long> itemIds = new HashMap<>();

    public OrganizationPagerAdapter(final Fragment fragment, final boolean hasExtraItem) {
        super(fragment);
        this.hasExtraItem = hasExtraItem;
    }

    /**
     * Ids are assigned on first request and never removed, so an org keeps its id across setItems
     * calls.
     */
    private long getItemIdFor(final OrganizationLogin item) {
        if (itemIds.containsKey(item.getOrgId())) {
            return itemIds.get(item.getOrgId());
        }

        // Find some value that works
        long newId = 0;
        for (final String existingId: itemIds.keySet()) {
            if (itemIds.get(existingId) >= newId) {
                newId = itemIds.get(existingId) + 1;
            }
        }

        itemIds.put(item.getOrgId(), newId);
        return newId;
    }

    public int indexOfOrganization(final String organizationId) {
        if (items == null) {
            return -1;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getOrgId().equals(organizationId)) {
                return i;
            }
        }

        return -1;
    }

    public OrganizationLogin getOrganization(final int index) {
        if (items == null) {
            return null;
        }

        // A null return for an index past the list marks the extra-item page; negative indexes are
        // not checked.
        if (index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    public void setItems(final List<OrganizationLogin> organizations) {
        this.items = organizations;
        notifyDataSetChanged();
    }

    /**
     * @param itemId The itemId to check for
     * @return {@code true} if an organization in the items has this itemId, {@code false} otherwise.
     */
    @Override
    public boolean containsItem(final long itemId) {
        // The -1 id belongs to the extra page, which is present whenever it is enabled.
        if (itemId == -1) {
            return hasExtraItem;
        }

        // first, look up the item id
        String orgId = null;
        // Ids are unique, so at most one org matches; the -1 id of the extra page is handled above.
        for (final String itemOrgId: itemIds.keySet()) {
            if (itemIds.get(itemOrgId) == itemId) {
                orgId = itemOrgId;
            }
        }

        // then, search the items for anything with that ID
        if (orgId != null && items != null) {
            for (final OrganizationLogin item : items) {
                if (StringUtils.isEqual(item.getOrgId(), orgId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @NonNull
    @Override
    public Fragment createFragment(final int position) {
        final OrganizationLogin item = getOrganization(position);
        if (item == null) {
            return new ExtraItemFragment();
        }

        return OrgFragment.newInstance(item);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return hasExtraItem ? 1 : 0;
        }

        // The extra item, when enabled, is always the last position, after every organization.
        return items.size() + (hasExtraItem ? 1 : 0);
    }

    @Override
    public long getItemId(final int position) {
        final OrganizationLogin item = getOrganization(position);
        if (item == null) {
            // Every non-org position shares the id -1; only one exists because the extra item is
            // at most one page.
            return -1;
        }

        return getItemIdFor(item);
    }
}
