package tiny.lib.misc.app;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

import com.pelmetix.lib.preference.PreferenceManagerHelper;

/**
 * Preference screen base. onCreate sets the annotated layout, points the preference manager at
 * the annotated preferences file, adds the annotated preference xml, binds the annotated views
 * and preferences, then calls the hooks onBindPreferences, setupPreferences (= initPreferences)
 * and createPreferenceActions, in that order.
 */
public abstract class ExPreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressHelper.setActivity(this);
		// Order matters: the preferences file is named before the xml is added, and fields are
		// bound only after the xml exists.
		ViewInjector.setContentView(this);
		ViewInjector.addPreferences(this);
		ViewInjector.inject(this);
		// inject already bound the preference fields of a PreferenceActivity; this call binds the
		// same values again.
		ViewInjector.injectPreferences(this);
		onBindPreferences();
		setupPreferences();
		createPreferenceActions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ProgressHelper.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		if (ProgressHelper.activity == this) {
			ProgressHelper.setActivity(null);
		}
		super.onDestroy();
	}

	protected void onBindPreferences() {
	}

	protected void setupPreferences() {
		initPreferences();
	}

	protected void initPreferences() {
	}

	protected void createPreferenceActions() {
	}

	protected void restorePreferenceValues() {
	}

	/**
	 * Makes listener the change listener of every preference on the screen.
	 */
	protected void attachListeners(Preference.OnPreferenceChangeListener listener) {
		// Every flattened element is cast to Preference.
		for (Object p : PreferenceManagerHelper.flattenPreferences(this)) {
			((Preference) p).setOnPreferenceChangeListener(listener);
		}
	}

	/**
	 * Removes the preference from the group that holds it.
	 */
	protected void removePreference(Preference preference) {
		if (preference != null) {
			removeFrom(getPreferenceScreen(), preference);
		}
	}

	private static boolean removeFrom(PreferenceGroup group, Preference preference) {
		if (group == null) {
			return false;
		}
		// The group itself is tried first, then nested groups depth first. The search stops at the
		// first removal.
		if (group.removePreference(preference)) {
			return true;
		}
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference child = group.getPreference(i);
			if (child instanceof PreferenceGroup && removeFrom((PreferenceGroup) child, preference)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every change by default.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Returns false, so the preference's normal click action runs.
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public int getIntExtra(String name) {
		return getIntent().getIntExtra(name, 0);
	}

	public boolean getBooleanExtra(String name) {
		return getIntent().getBooleanExtra(name, false);
	}

}
