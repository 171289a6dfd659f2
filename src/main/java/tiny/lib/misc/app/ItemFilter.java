/*
 * Android Filter that narrows ItemAdapter's items by text. performFiltering runs on the filter's
 * worker thread and builds a new list. publishResults then runs on the UI thread, installs that
 * list as the adapter's items and notifies observers.
 */
package tiny.lib.misc.app;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

final class ItemFilter extends Filter {

    final ItemAdapter owner;

    ItemFilter(ItemAdapter owner) {
        this.owner = owner;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence cs) {
        FilterResults results = new FilterResults();
        owner.filterText = cs;
        // The snapshot is taken only once; later passes filter that snapshot, not the already
        // filtered items.
        if (owner.cachedItems == null) {
            synchronized (owner.lock) {
                owner.cachedItems = new ArrayList(owner.items);
            }
        }
        if (cs != null && cs.length() != 0) {
            // Lowercased once here, and FilterAcceptor.accept receives this lowercase form.
            String query = cs.toString().toLowerCase();
            List list = owner.cachedItems;
            int size = list.size();
            ArrayList result = new ArrayList(size);
            for (int idx = 0; idx < size; idx++) {
                Object item = list.get(idx);
                // When the delegate is not a FilterAcceptor, no item passes, so a non-empty query
                // yields an empty list.
                if (owner.viewDelegate instanceof FilterAcceptor) {
                    if (((FilterAcceptor)owner.viewDelegate).accept(item, query)) {
                        result.add(item);
                    }
                }
            }
            results.values = result;
            results.count = result.size();
        } else {
            // Null or empty text restores a full copy of the snapshot.
            synchronized (owner.lock) {
                ArrayList result = new ArrayList(owner.cachedItems);
                results.values = result;
                results.count = result.size();
            }
        }
        return results;
    }

    @Override
    protected final void publishResults(CharSequence cs, FilterResults filterResults) {
        owner.items = (List)filterResults.values;
        owner.notifyDataSetChanged();
    }

}
