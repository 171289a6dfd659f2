package com.pelmetix.lib.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * A group shown as one row; its children are edited in a dialog (GroupDialog) opened by a tap on
 * the row or by openDialog(). The children stay part of the hierarchy, so findPreference and the
 * flattened preference list reach them.
 */
public class DialogPreferenceGroup extends PreferenceGroup implements PreferenceProvider {

	/**
	 * The children in the order they were added; GroupDialog lists these.
	 */
	final ArrayList<Preference> preferences = new ArrayList<Preference>();

	PreferenceManagerHelper helper;

	public DialogPreferenceGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean addPreference(Preference preference) {
		boolean added = super.addPreference(preference);
		// Listed only once, and only when the group accepted the child, so the dialog shows what
		// the group holds.
		if (added && !preferences.contains(preference)) {
			preferences.add(preference);
		}
		return added;
	}

	@Override
	public boolean removePreference(Preference preference) {
		preferences.remove(preference);
		return super.removePreference(preference);
	}

	@Override
	public void removeAll() {
		preferences.clear();
		super.removeAll();
	}

	/**
	 * The children are not shown inline: the row opens them in a dialog, as a PreferenceScreen
	 * does on a screen of its own.
	 */
	@Override
	protected boolean isOnSameScreenAsChildren() {
		return false;
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		// helper exists only after attachment, so openDialog needs the group attached to a
		// hierarchy first.
		helper = new PreferenceManagerHelper(preferenceManager);
	}

	@Override
	protected void onClick() {
		openDialog();
	}

	public final void openDialog() {
		new GroupDialog(this, helper.getActivity()).show();
	}

	/**
	 * Reports the last change made in the dialog to this group's own listener.
	 */
	@Override
	protected boolean callChangeListener(Object newValue) {
		// Overriding here makes the method reachable from this package, so GroupDialog can call
		// it.
		return super.callChangeListener(newValue);
	}
}
