/*
 * List adapter that keeps its items in a List and hands row creation and binding to an
 * ItemViewDelegate. getView and getDropDownView share createItemView, which reuses a recycled view
 * when one is given and binds only non-null items. getFilter lazily creates one ItemFilter. That
 * filter snapshots items into cachedItems and then replaces items with each filtered result, so
 * getCount and getItem read whatever list the last filter published.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends BaseAdapter implements Filterable, InflaterProvider {

    /**
     * Guards the copies that ItemFilter makes between items and cachedItems, since filtering runs
     * off the UI thread.
     */
    protected final Object lock = new Object();
    protected Context contextOverride;

    /**
     * The current, possibly filtered, list shown by the adapter; ItemFilter.publishResults
     * replaces it.
     */
    protected List items;
    /**
     * Unfiltered snapshot taken on the first filter pass; it stays null until then.
     */
    protected List cachedItems;

    /**
     * Membership lists read by getItemFlags; lookups use List.contains, so items are matched by
     * equals.
     */
    protected ArrayList pinnedItems;
    protected ArrayList activatedItems;
    protected ArrayList expandedItems;

    /**
     * The last text passed to performFiltering; null or empty means no filter.
     */
    CharSequence filterText = null;

    /**
     * Starts true and is set again on each notifyDataSetChanged, including the one after each
     * filter result.
     */
    private boolean dirty = true;
    private int lastCount = 0;
    protected int viewTypeCount;
    protected LayoutInflater inflater;

    private Context baseContext;
    private int spare;
    private int spare2;
    protected ItemViewDelegate viewDelegate;
    private ItemFilter filter;

    public ItemAdapter(Context context, List items, ItemViewDelegate viewDelegate) {
        baseContext = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        spare = 0;
        spare2 = 0;
        // A null list becomes an empty ArrayList, so getCount works when no list is passed.
        this.items = items == null ? new ArrayList() : items;
        lastCount = 0;
        this.viewDelegate = viewDelegate;
        viewTypeCount = 1;

        activatedItems = new ArrayList();
        expandedItems = new ArrayList();
        pinnedItems = new ArrayList();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dirty = true;
    }

    public final Context getContext() {
        return contextOverride != null ? contextOverride : baseContext;
    }

    @Override
    public final LayoutInflater getInflater(View view) {
        // Without a view, the inflater from the constructor's context is used; otherwise one is
        // built from the view's own context.
        return view == null ? inflater : LayoutInflater.from(view.getContext());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing, e.g. position 5 in a 3-item
        // list.
        Object item = null;
        try {
            item = items.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which shift when filtering; this matches hasStableIds returning
        // false.
        return position;
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // A null item still gets a view, created when none is recycled, but it is not bound.
        if (item == null) {
            if (convertView == null) {
                convertView = viewDelegate.createView(this, item, parent);
            }
        } else {
            if (convertView == null) {
                convertView = viewDelegate.createView(this, item, parent);
            }

            getItemFlags(item);
            getItemFlags(item);
            viewDelegate.bindView(item, convertView);
        }
        return convertView;
    }

    // bit 1: activated, bit 2: pinned, bit 4: expanded
    private int getItemFlags(Object item) {
        // Example: an item in activatedItems and expandedItems but not in pinnedItems yields 1 | 4
        // = 5.
        int flags = 0;
        if (activatedItems.contains(item)) {
            flags = 1;
        }
        if (expandedItems.contains(item)) {
            flags |= 4;
        }
        if (pinnedItems.contains(item)) {
            flags |= 2;
        }
        return flags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // All rows share one view type, so any recycled view may be handed to createItemView.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        getItem(position);
        return 0;
    }

    @Override
    public Filter getFilter() {
        // One filter per adapter, created on first request and reused afterwards.
        if (filter == null) {
            filter = new ItemFilter(this);
        }
        return filter;
    }

    public final ItemViewDelegate getViewDelegate() {
        return viewDelegate;
    }

}
