package tiny.lib.misc.app;

import android.view.LayoutInflater;
import android.view.View;

public interface InflaterProvider {

    /**
     * @param view view whose context is used for inflating, may be null
     * @return a layout inflater for the view's context, or a default one when view is null
     */
    LayoutInflater getInflater(View view);

}
