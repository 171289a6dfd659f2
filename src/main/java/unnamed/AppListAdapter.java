/*
 * Binds a list of AppEntry objects to the rows of an app chooser, showing each entry's icon and
 * title; positions index the list directly and double as item ids.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;

import java.util.List;

/**
 * Rows of the tap-action app chooser: icon and title of each entry.
 */
public final class AppListAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, so changes to it show once the adapter is notified of them.
     */
    private final List<AppEntry> entries;

    public AppListAdapter(List<AppEntry> entries) {
        this.entries = entries;
    }

    public AppEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so each row sets both its icon and its title below; a
        // null icon leaves the image empty.
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, parent, false);
        AppEntry entry = entries.get(position);
        ((ImageView) v.findViewById(R.id.icon)).setImageDrawable(entry.icon);
        ((TextView) v.findViewById(android.R.id.text1)).setText(entry.title);
        return v;
    }
}
