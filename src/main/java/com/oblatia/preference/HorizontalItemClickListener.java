/*
 * Forwards item clicks to the owning HorizontalListPreference's onItemTapped. The source view is
 * cast to HorizontalListView, which is the list type the preference builds.
 */
package com.oblatia.preference;

import android.view.View;
import android.widget.AdapterView;

import com.pelmetix.widgets.HorizontalListView;

final class HorizontalItemClickListener implements AdapterView.OnItemClickListener {

	final HorizontalListPreference owner;
	
	HorizontalItemClickListener(HorizontalListPreference owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {

		owner.onItemTapped((HorizontalListView) parent, pos);
	}

}
