package unnamed;

import android.content.Context;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;

/**
 * The "fx.color" settings store under another name: get() and getInstance() give
 * FxColorAppHost's one instance.
 */
public final class Preferences extends FxColorAppHost {

	/**
	 * Private, so the shared instance comes only through get() or getInstance().
	 */
	private Preferences(Context context) {
		super(context);
	}

}
