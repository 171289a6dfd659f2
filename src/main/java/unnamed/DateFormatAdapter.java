/*
 * Lists the patterns from DateFormats and shows each one as today's date in that pattern, using
 * the platform single-choice row layout. The dialog therefore shows examples rather than pattern
 * strings. indexOf maps a stored pattern back to its row so that row can be preselected.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.DateFormatPreference;

import java.util.Arrays;

/**
 * Rows of the date format dialog: today in each offered pattern.
 */
public final class DateFormatAdapter extends BaseAdapter {

    private final DateFormatPreference preference;
    private final String[] patterns;

    public DateFormatAdapter(DateFormatPreference preference) {
        this.preference = preference;
        // Read once here, so the rows keep the pattern order of the resource array.
        this.patterns = DateFormats.getInstance().getPatterns();
    }

    public int indexOf(String pattern) {
        // Gives -1 for a pattern not in the list, so no row matches it.
        return Arrays.asList(patterns).indexOf(pattern);
    }

    @Override
    public int getCount() {
        return patterns.length;
    }

    @Override
    public Object getItem(int position) {
        return patterns[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(preference.getContext()).inflate(android.R.layout.select_dialog_singlechoice, parent, false));
        // Each call formats against the current time, so the examples follow the date.
        row.setText(DateFormats.getInstance().format(patterns[position]));
        return row;
    }
}
