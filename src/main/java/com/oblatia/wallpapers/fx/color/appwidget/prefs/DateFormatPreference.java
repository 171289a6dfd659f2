/*
 * Lets the user pick a date format string from a single-choice dialog and shows a sample date in
 * that format as the summary. The value is loaded in onSetInitialValue. The dialog is rebuilt on
 * each opening with a fresh DateFormatAdapter that preselects the current format. The positive
 * button is removed, so a FormatChoiceListener handles the tap and uses the static accessors to
 * set, check, persist and refresh. showDialog and onDialogClosed report the dialog's open state to
 * PreferenceManagerHelper.
 */
package com.oblatia.wallpapers.fx.color.appwidget.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelmetix.lib.preference.PreferenceManagerHelper;

import unnamed.DateFormatAdapter;
import unnamed.DateFormats;
import unnamed.FormatChoiceListener;

public class DateFormatPreference extends DialogPreference {

	private DateFormatAdapter formatAdapter;
	private String dateFormat;

    public DateFormatPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    @Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}
    
    @Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		String def = (String) defaultValue;
		if (restoreValue) {
			// The persisted value wins; the XML default is only the fallback.
			dateFormat = getPersistedString(def);
		} else {
			dateFormat = def;
		}
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		// The summary is forced visible, and its text comes from the current format rather than
		// any summary set in XML.
		summaryView.setVisibility(View.VISIBLE);
		summaryView.setText(DateFormats.getInstance().format(dateFormat));
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		super.onPrepareDialogBuilder(builder);

		builder.setPositiveButton(null, null);

		formatAdapter = new DateFormatAdapter(this);
		// indexOf's result is passed as the checked item of the list.
		int selected = formatAdapter.indexOf(dateFormat);

		builder.setSingleChoiceItems(formatAdapter, selected, new FormatChoiceListener(this));
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, false);
	}
	
	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
    	PreferenceManagerHelper.of(getPreferenceManager()).setDialogShowing(this, true);
	}
	
	public static DateFormatAdapter getFormatAdapter(DateFormatPreference prefs) { return prefs.formatAdapter; }

	/**
	 * Assigns the field only; persisting and rebinding are done separately by saveFormat and
	 * refresh.
	 */
	public static String setDateFormat(DateFormatPreference prefs, String dateFormat) { return prefs.dateFormat = dateFormat; }

	public static boolean fireChangeListener(DateFormatPreference prefs, Object dateFormat) { return prefs.callChangeListener(dateFormat); }

	public static boolean canPersist(DateFormatPreference prefs) { return prefs.shouldPersist(); }

	public static boolean saveFormat(DateFormatPreference prefs, String format) { return prefs.persistString(format); }

	public static void refresh(DateFormatPreference prefs) {prefs.notifyChanged(); }
}
