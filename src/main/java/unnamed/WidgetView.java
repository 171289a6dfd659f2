package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * The settings screen's widget preview: the view made from a widget's RemoteViews, updated in
 * place while the layout stays the same.
 */
public final class WidgetView {

    public final View view;
    private final int layoutResId;

    private WidgetView(View view, int layoutResId) {
        this.view = view;
        this.layoutResId = layoutResId;
    }

    /**
     * The layout id is kept so that later RemoteViews can be checked against it with canShow.
     */
    public static WidgetView create(Context context, RemoteViews views, ViewGroup parent) {
        return new WidgetView(views.apply(context, parent), views.getLayoutId());
    }

    /**
     * True when views has the layout of this preview, so it can be applied to it.
     */
    public boolean canShow(RemoteViews views) {
        return views.getLayoutId() == layoutResId;
    }

    /**
     * Callers check canShow first: reapply only updates the existing view in place, and that view
     * was built from this layout.
     */
    public void show(Context context, RemoteViews views) {
        views.reapply(context, view);
    }
}
