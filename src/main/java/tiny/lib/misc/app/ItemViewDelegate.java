/*
 * Lets ItemAdapter create row views through an InflaterProvider and bind item data to them.
 */
package tiny.lib.misc.app;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewDelegate {

    View createView(InflaterProvider inflaterProvider, Object itemData, ViewGroup parent);

    void bindView(Object itemData, View view);

}
