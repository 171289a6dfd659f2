package unnamed;

import android.content.Context;

/**
 * Base of ViewHolder, made with the context of the holder's view; nothing reads that context back.
 */
public class ContextHolder {

	/**
	 * Keeps no state.
	 */
	public ContextHolder(Context context) {
	}

}
