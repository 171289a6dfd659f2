/*
 * Lists typeface names for a dialog, one row per name. Each row is a TypefacePreviewCheck that
 * draws the shared preview text in that row's typeface. indexOf maps a stored name back to its row
 * position, for example to mark the checked item.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.oblatia.wallpapers.fx.color.appwidget.prefs.TypefacePreference;
import com.oblatia.wallpapers.fx.color.appwidget.prefs.TypefacePreviewCheck;

import java.util.Arrays;

/**
 * Rows of the clock typeface dialog: the preview time drawn in each typeface setting.
 */
public final class TypefaceAdapter extends BaseAdapter {

    private static final float PREVIEW_TEXT_SP = 28;

    private final TypefacePreference preference;
    private final String[] names;
    private final String[] previewText;
    private final boolean amPmSuffix;

    public TypefaceAdapter(TypefacePreference preference, String[] names, String[] previewText, boolean amPmSuffix) {
        this.preference = preference;
        // A null list becomes empty, so the dialog shows no rows and indexOf returns -1 for any
        // name.
        this.names = names != null ? names : new String[0];
        this.previewText = previewText;
        this.amPmSuffix = amPmSuffix;
    }

    public int indexOf(String name) {
        return Arrays.asList(names).indexOf(name);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypefacePreviewCheck row;
        // Only rows of the preview type are reused; any other recycled view is replaced by a newly
        // built row.
        if (convertView instanceof TypefacePreviewCheck) {
            row = (TypefacePreviewCheck) convertView;
        } else {
            row = new TypefacePreviewCheck(preference.getContext());
            TypedValue tv = new TypedValue();
            // Uses the theme's single-choice indicator as the check mark when the theme defines
            // one; otherwise the row keeps its default.
            if (parent.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, tv, true)) {
                row.setCheckMarkDrawable(tv.resourceId);
            }
            int pad = UiUtils.dp(16);
            row.setPadding(pad, 0, pad, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, PREVIEW_TEXT_SP);
            row.setMinHeight(UiUtils.dp(56));
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // These are set on reused rows as well, so a recycled row shows the current position's
        // typeface and not the one it was built for.
        row.setPreviewText(previewText);
        row.setAmPmAsSuffix(amPmSuffix);
        row.setTypefaces(names[position]);
        return row;
    }
}
