/*
 * A base adapter over a fixed List that inflates one layout for each row and leaves the work to
 * subclasses through two hooks. getView asks getViewHolder for the row view's holder, tags the
 * view with it, then calls bindView with the item at that position.
 */
package epic.mychart.android.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list's rows, each from one layout: subclasses find a row's views once (the holder, kept on
 * the row) and fill them for each item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutResId;
    private final List<T> items;

    /**
     * The list is kept as given; changes to it appear in the rows after notifyDataSetChanged.
     */
    protected BaseListAdapter(Context context, int layoutResId, List<T> items) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    protected abstract Object getViewHolder(View view);

    protected abstract void bindView(int position, T value, Object viewHolder, Context context);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids do not follow an item when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. A new row is inflated with attachToRoot false,
        // because the list adds the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // getViewHolder runs on every call, even for a recycled row whose tag already holds a
        // holder; a subclass can return view.getTag() when the tag is set.
        Object holder = getViewHolder(view);
        view.setTag(holder);
        bindView(position, getItem(position), holder, context);
        return view;
    }
}
