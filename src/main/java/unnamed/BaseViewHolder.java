/*
 * Gives ViewHolder a second public name; it adds no behaviour.
 */
package unnamed;

import android.view.View;

import tiny.lib.misc.app.ViewHolder;

/**
 * ViewHolder under another name.
 */
public class BaseViewHolder extends ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

}
