/*
 * Picks a widget background and a style for it from two horizontal lists in the row: list1 shows
 * backgrounds, list2 the styles of the chosen background. State is a key with its index in
 * bgAdapter and a value with its index in styleAdapter. select sets both from outside, while
 * clicks change them only after callChangeListener accepts the item's key. The background list's
 * tag holds the style list, so a background click can reach it.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.widgets.HorizontalListView;

import unnamed.WidgetBgAdapter;
import unnamed.WidgetBgItem;

public class WidgetBg2Preference extends Preference implements AdapterView.OnItemClickListener {

	private int bgIndex;
	private int styleIndex;

	private String selectedKey;
	private int selectedValue;

	private WidgetBgAdapter bgAdapter;
	private WidgetBgAdapter styleAdapter;

	public WidgetBg2Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.pref_widget_bg);

		bgAdapter = new WidgetBgAdapter(WidgetBgAdapter.backgrounds());
		styleAdapter = new WidgetBgAdapter(WidgetBgAdapter.styles("none"));
		styleAdapter.setPreviewSize(context.getResources().getDimensionPixelSize(R.dimen.widget_bg_preview_small));
		styleAdapter.setBorderResource(R.drawable.widget_bg_picker_border);
	}

	private void updateVisibility(AdapterView styleList, boolean show) {
		// Visible only when asked, when a background is chosen (a negative index means none) and
		// when that background's styles are not fixed.
		styleList.setVisibility(show && bgIndex >= 0 && !bgAdapter.getEntry(bgIndex).fixedStyle ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onBindView(View view) {

		HorizontalListView lv;

		lv = (HorizontalListView) view.findViewById(R.id.list1);
		lv.setOnItemClickListener(this);
		lv.setDrawEdgeShades(false);
		if (lv.getAdapter() == bgAdapter) {
			bgAdapter.notifyDataSetChanged();
		} else {
			lv.setAdapter(bgAdapter);
		}
		lv.setSelection(bgIndex);

		HorizontalListView bgList = lv;
		lv = (HorizontalListView) view.findViewById(R.id.list2);
		bgList.setTag(lv);
		lv.setOnItemClickListener(this);
		lv.setDrawEdgeShades(false);
		if (lv.getAdapter() == styleAdapter) {
			styleAdapter.notifyDataSetChanged();
		} else {
			lv.setAdapter(styleAdapter);
		}
		lv.setSelection(styleAdapter.indexOfValue(selectedValue));
		// Each bind hides the style list; only a background click can show it again.
		updateVisibility(lv, false);
	}

	public final void select(String bgId, int selectedValue) {
		selectedKey = bgId;
		this.selectedValue = selectedValue;
		// An unknown id leaves bgIndex negative, and the style adapter keeps its previous base.
		bgIndex = bgAdapter.indexOf(bgId);
		styleIndex = styleAdapter.indexOfValue(selectedValue);

		bgAdapter.setSelectedKey(selectedKey);
		bgAdapter.setSelectedValue(this.selectedValue);
		if (bgIndex >= 0) {
			styleAdapter.setBase(bgAdapter.getEntry(bgIndex));
		}

		notifyChanged();
	}

	public final String getSelectedKey() {
		return selectedKey;
	}

	public final int getSelectedValue() {
		return selectedValue;
	}

	public static void reset() {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final AdapterView styleList;
		boolean newColorPicked;

		boolean wasPreviewVisibilityOn;

		if (parent.getId() == R.id.list1) {
			WidgetBgItem item = bgAdapter.getEntry(position);
			if (callChangeListener(item.key)) {
				// Clicking position 2 while bgIndex is already 2 gives false, so the style list
				// toggles; clicking 5 keeps its visibility.
				newColorPicked = bgIndex != position;
				bgIndex = position;
				selectedKey = item.key;

				bgAdapter.setSelectedKey(selectedKey);
				bgAdapter.notifyDataSetChanged();

				styleAdapter.setBase(item);

				styleList = (AdapterView) parent.getTag();
				styleList.setSelection(styleIndex);
				wasPreviewVisibilityOn = styleList.getVisibility() == View.VISIBLE;
				// a new background keeps the style list as it is, the same one toggles it
				updateVisibility(styleList, newColorPicked ? wasPreviewVisibilityOn : !wasPreviewVisibilityOn);
				styleAdapter.notifyDataSetChanged();
			} else {
				// A rejected click puts the list back on the previous background.
				parent.setSelection(bgIndex);
			}
		} else if (parent.getId() == R.id.list2) {
			WidgetBgItem item = styleAdapter.getEntry(position);
			if (callChangeListener(item.key)) {
				styleIndex = position;
				selectedValue = item.value;
				// selectedValue is mirrored into bgAdapter, as select does, and the background
				// list is redrawn.
				bgAdapter.setSelectedValue(selectedValue);
				bgAdapter.notifyDataSetChanged();
			} else {
				parent.setSelection(styleIndex);
			}
		}
	}
}
