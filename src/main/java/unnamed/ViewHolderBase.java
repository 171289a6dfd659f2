/*
 * Subclasses get ViewHolder's behaviour unchanged; the constructor only passes the item view on.
 */
package unnamed;

import android.view.View;

import tiny.lib.misc.app.ViewHolder;

/**
 * ViewHolder under another name.
 */
public class ViewHolderBase extends ViewHolder {

	public ViewHolderBase(View itemView) {
		super(itemView);
	}

}
