package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * A choice among the names of a string array, stored as the int index of the chosen name. The
 * names come from android:entries or setValuesResource; change listeners get an Integer. Without a
 * summary of its own the row shows the chosen name.
 */
public class EnumPreference extends IntDialogPreference implements DialogInterface.OnClickListener {

	private static final int[] ATTRS = {android.R.attr.entries};

	private CharSequence[] names;
	private int clickedIndex = -1;

	public EnumPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// Null when android:entries is not set, and every reader below checks for that.
		names = a.getTextArray(0);
		a.recycle();
	}

	public final void setValuesResource(int arrayRes) {
		names = getContext().getResources().getTextArray(arrayRes);
		// notifyChanged redraws the row, since the shown name may have changed.
		notifyChanged();
	}

	public final int getEnumValue() {
		return getValue();
	}

	public final void setEnumValue(int value) {
		setValue(value);
	}

	/**
	 * Name of the stored value, or null when it is outside the array.
	 */
	public final CharSequence getValueName() {
		int value = getValue();
		// A negative or too large stored value gives no name, so the row has no summary unless one
		// was set.
		return names != null && value >= 0 && value < names.length ? names[value] : null;
	}

	@Override
	public CharSequence getSummary() {
		CharSequence summary = getOwnSummary();
		return summary != null ? summary : getValueName();
	}

	/**
	 * The summary set on this preference (in XML or by setSummary), without the chosen name.
	 */
	protected final CharSequence getOwnSummary() {
		return super.getSummary();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		CharSequence[] items = names == null ? new CharSequence[0] : names;
		int value = getValue();
		// A negative value or one past the end checks no item.
		clickedIndex = value < items.length ? value : -1;
		builder.setSingleChoiceItems(items, clickedIndex, this);
		// A tap on a name is the choice; no OK button.
		builder.setPositiveButton(null, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A list tap gives the item's position, while buttons have negative ids.
		if (which >= 0) {
			// A list item: remember it and close as if OK was pressed.
			clickedIndex = which;
			super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
		} else {
			super.onClick(dialog, which);
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The listener gets the index as an Integer and may refuse it. Only a tapped, accepted
		// index is stored.
		if (positiveResult && clickedIndex >= 0 && callChangeListener(Integer.valueOf(clickedIndex))) {
			setValue(clickedIndex);
		}
	}
}
