/*
 * Lets the user pick a typeface name for the clock and shows a live preview of it in the row. The
 * row's widget layout holds a ClockTextView that onBindView feeds with the preview text, the AM/PM
 * placement and the typeface name. The dialog list is a TypefaceAdapter built from the "entries"
 * attribute with the same text and flag. The positive button is removed, so the
 * TypefaceChoiceListener reacts to the tap and works through the static accessors. The dialog's
 * open state is reported to PreferenceManagerHelper.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.wallpapers.fx.color.free.R;
import com.pelmetix.lib.preference.PreferenceManagerHelper;
import com.pelmetix.lib.utils.AttributeReader;

import unnamed.TypefaceAdapter;
import unnamed.TypefaceChoiceListener;

public class TypefacePreference extends DialogPreference {

	private TypefaceAdapter typefaceAdapter;

	/**
	 * Position of typefaceName in the dialog adapter, computed each time the dialog is built.
	 */
	private int selectedIndex;
	private String[] entries;
	private String[] previewText;
	private String typefaceName;
	private boolean amPmSuffix;

	public TypefacePreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			entries = AttributeReader.from(context, attrs).getStringArray("entries");
		}
		// The parts are AM/PM text, hours and minutes, matching setPreviewText's argument order;
		// that method writes into this same array rather than replacing it.
		previewText = new String[] { "", "12", ":54" };
		
		setWidgetLayoutResource(R.layout.preference_typeface_widget);
	}
	
	public final void setPreviewText(String amPmText, String formatHours, String formatMinute) {
		previewText[0] = amPmText;
		previewText[1] = formatHours;
		previewText[2] = formatMinute;
		notifyChanged();
	}

	public final void setAmPmSuffix(boolean amPmSuffix) {
		// The row rebinds only on a real change.
		if (amPmSuffix != this.amPmSuffix) {
			this.amPmSuffix = amPmSuffix;
			notifyChanged();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String def = (String) defaultValue;
		if (restoreValue) {
			typefaceName = getPersistedString(def);
		} else {
			typefaceName = def;
		}
	}
    
	/**
	 * Only updates and rebinds; the name is not persisted here, unlike saveTypefaceName.
	 */
	public final void setTypefaceName(String tf) {
		this.typefaceName = tf;
		notifyChanged();
	}

	public final String getTypefaceName() {
		return typefaceName;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		View v = super.onCreateView(parent);
		TextView title = (TextView) v.findViewById(android.R.id.title);
		TextView text = (TextView) v.findViewById(R.id.text);

		// the clock preview takes the title's colour and typeface
		text.setTextColor(title.getTextColors());
		text.setTypeface(title.getTypeface());
		// A bare size is in sp, and this call goes through ClockTextView's override, so the
		// renderer gets the same size.
		text.setTextSize(25);

		return v;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		// The widget layout's R.id.text must be a ClockTextView, or this cast fails.
		ClockTextView text = (ClockTextView) view.findViewById(R.id.text);
		text.setPreviewText(previewText);
		text.setAmPmAsSuffix(amPmSuffix);
		text.setTypefaces(typefaceName);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		super.onPrepareDialogBuilder(builder);

		builder.setPositiveButton(null, null);

		typefaceAdapter = new TypefaceAdapter(this, entries, previewText, amPmSuffix);
		// Passed as the checked item of the single-choice list.
		selectedIndex = typefaceAdapter.indexOf(typefaceName);

		builder.setSingleChoiceItems(typefaceAdapter, selectedIndex, new TypefaceChoiceListener(this));
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
	    	PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, true);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
			PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, false);
	}

	public static int getSelectedIndex(TypefacePreference prefs) { return prefs.selectedIndex; }

	public static int setSelectedIndex(TypefacePreference prefs, int selectedIndex) { return prefs.selectedIndex = selectedIndex; }

	/**
	 * Sets the field without rebinding or persisting.
	 */
	public static String setTypefaceName(TypefacePreference prefs, String name) { return prefs.typefaceName = name; }

	public static boolean fireChangeListener(TypefacePreference prefs, Object name) { return prefs.callChangeListener(name); }

	public static TypefaceAdapter getTypefaceAdapter(TypefacePreference prefs) { return prefs.typefaceAdapter; }

	public static boolean saveTypefaceName(TypefacePreference prefs, String value) { return prefs.persistString(value); }

	public static boolean canPersist(TypefacePreference prefs) { return prefs.shouldPersist(); }

	public static String getTypefaceName(TypefacePreference prefs) { return prefs.typefaceName; }

	public static void refresh(TypefacePreference prefs) { prefs.notifyChanged(); }

}
