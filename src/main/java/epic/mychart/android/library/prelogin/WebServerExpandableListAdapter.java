/*
 * Groups WebServer items under headings for an expandable list. The constructor sorts the map's
 * keys with a locale-aware Collator, drops headings with no servers, and copies each remaining
 * heading's servers into a list of server lists and a matching list of titles, both indexed by
 * group position. Every getter reads those two lists by position. Child rows come from a list item
 * layout filled by WebServerItemBinder, and group rows show the heading text, right-aligned when
 * the right-to-left resource flag is set.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import epic.mychart.android.library.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Expandable list adapter which shows 'WebServer' objects grouped under
 * headings, with the headings in sorted order.
 */
public class WebServerExpandableListAdapter extends BaseExpandableListAdapter {

    /** The context of the calling activity. */
    private Context context;

    /** List of adapters. */
    private List<ArrayList<WebServer>> adapters = new ArrayList<>();

    /** List of adapter titles. */
    private List<String> adapterTitles = new ArrayList<>();

    /**
     * Layout inflated for each child row that has no recycled view.
     */
    private final int itemLayoutId;
    /**
     * Fills a child row's views from its WebServer.
     */
    private final WebServerItemBinder itemBinder;

    /** Constructor. */
    public WebServerExpandableListAdapter(Context context, Map<String, ? extends List<WebServer>> map) {
        this.context = context;
        itemLayoutId = R.layout.wp_web_server_list_item;
        itemBinder = new WebServerItemBinder();

        // Sort the headings using the user's locale.
        ArrayList<String> headers = new ArrayList<>(map.keySet());
        Collator usCollator = Collator.getInstance(Locale.getDefault());
        // Canonical decomposition makes precomposed and decomposed forms of the same accented
        // letter compare equal.
        usCollator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        // Secondary strength ignores case but keeps accents, so "apple" and "Apple" sort as equal
        // while "e" and "é" differ.
        usCollator.setStrength(Collator.SECONDARY);
        Collections.sort(headers, usCollator);

        // Add the organizations to the adapter of each heading that has any.
        for (String header : headers) {
            List<WebServer> children = map.get(header);

            // A heading with no servers gets no group; with {"B": [s1], "A": []} only "B" becomes
            // group 0.
            boolean shouldDrawHeader = !children.isEmpty();
            //Save heading if it has children
            int adapterIndex = -1;
            if(shouldDrawHeader) {
                // The new list's index equals its title's index, which keeps adapters and
                // adapterTitles aligned by group position.
                adapterIndex = adapters.size();
                adapters.add(new ArrayList<WebServer>());
                adapterTitles.add(header);
            }

            //Save server to heading if it has children
            if (shouldDrawHeader) {
                // Servers keep the order they had in the map's list.
                for (WebServer server : children) {
                    adapters.get(adapterIndex).add(server);
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return adapters.get(groupPosition).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the server's hash code; since hasStableIds returns false, the list does
        // not rely on these ids staying fixed across data changes.
        return adapters.get(groupPosition).get(childPosition).hashCode();
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is; otherwise the item layout is inflated with no parent.
        final View v = (convertView != null)
                ? convertView
                : ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(itemLayoutId, null);

        // The binder gets the child's position, the row view and the server, and sets every field
        // on each call, so recycled rows show current data.
        itemBinder.bind(childPosition, v, adapters.get(groupPosition).get(childPosition));

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return adapters.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return adapterTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return adapterTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the title's hash code.
        return adapterTitles.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        // Only new rows look up the title view; its reference is kept in the tag so recycled rows
        // skip findViewById.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.wp_expandable_list_group, viewGroup, false);
            // Get the title view, and cache it as the view's tag, for quicker access later.
            v.setTag(v.findViewById(R.id.ExpandableListGroup_Title));
        }
        // Set the specific group title.
        ((TextView) v.getTag()).setText(adapterTitles.get(groupPosition));
        // Gravity is changed only when the right-to-left flag is true; otherwise the layout's own
        // gravity stays.
        if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            ((TextView) v.getTag()).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every server row can be selected.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
