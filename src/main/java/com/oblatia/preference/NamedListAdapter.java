/*
 * A list adapter that also maps names to positions and back.
 */
package com.oblatia.preference;

import android.widget.ListAdapter;

public abstract interface NamedListAdapter extends ListAdapter {
	public abstract int indexOfName(String name);

	public abstract String nameAt(int value);
}
