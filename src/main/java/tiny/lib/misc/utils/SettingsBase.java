/*
 * Reads and writes SharedPreferences with keys and defaults given as resource ids, for subclasses
 * that supply the preference file name. The preferences and resources are fetched lazily and
 * cached. Keys are resolved through getString, and a default id of 0 means false, null or 0. Each
 * single put method commits synchronously, while edit returns a PreferencesEditor for batched
 * writes.
 */
package tiny.lib.misc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

public abstract class SettingsBase {
	/**
	 * Divisor for getFloat, shared by all instances; floats are stored as ints, so with 100 a
	 * stored 150 reads back as 1.5.
	 */
	private static float scale = 100.0F;
	protected static String separator = ";|;";
	protected Context context;
	private SharedPreferences preferences;
	private Resources resources;

	public static void setScale(float scale) {
		SettingsBase.scale = scale;
	}

	protected SettingsBase(Context context) {
		// Keeping the application context avoids holding on to an activity passed in.
		this.context = context.getApplicationContext();
	}

	public abstract String getPreferencesName();

	public final SharedPreferences getPreferences() {
		if (this.preferences == null) {
			// Mode 0 is MODE_PRIVATE; the file name is requested once, and the preferences object
			// is then cached.
			this.preferences = this.context.getSharedPreferences(getPreferencesName(), 0);
		}
		return this.preferences;
	}

	private Resources getResources() {
		if (this.resources == null) {
			this.resources = this.context.getResources();
		}
		return this.resources;
	}

	public final PreferencesEditor edit() {
		return new PreferencesEditor(this, getPreferences().edit());
	}

	public final String getString(int keyId) {
		return context.getString(keyId);
	}
	
	private int getResourceInteger(int resourceId) {
		// A resource id of 0 yields 0 instead of a resource lookup.
		return (resourceId != 0 ? getResources().getInteger(resourceId) : 0);
	}

	public final void putInt(int keyId, int value) {
		// commit writes to disk before returning, so this call blocks the calling thread.
		getPreferences().edit().putInt(getString(keyId), value).commit();
	}

	public final boolean getBoolean(int keyId, int resourceId) {
		SharedPreferences preferences = getPreferences();
		String key = getString(keyId);
		boolean defaultValue = false;
		if(resourceId != 0) {
			defaultValue = getResources().getBoolean(resourceId);
		}
		return preferences.getBoolean(key, defaultValue);
	}

	public final void putBoolean(int keyId, boolean value) {
		getPreferences().edit().putBoolean(getString(keyId), value).commit();
	}

	public final String getStringOrDefault(int keyId, int defaultValueId) {
		SharedPreferences preferences = getPreferences();
		String key = getString(keyId);
		String defaultValue = null;
		if(defaultValueId != 0) defaultValue = getResources().getString(defaultValueId);		
		return preferences.getString(key, defaultValue);
	}

	public final void putString(int keyId, String value) {
		getPreferences().edit().putString(getString(keyId), value).commit();
	}

    public final int getInt(int keyId, int defaultValueId) {
        SharedPreferences preferences = getPreferences();
        String key = getString(keyId);
        int defaultValue = getResourceInteger(defaultValueId);
        return preferences.getInt(key, defaultValue);
    }

    public final float getFloat(int keyId, int defaultValueId) {
		SharedPreferences preferences = getPreferences();
		String key = getString(keyId);
		int defaultValue = getResourceInteger(defaultValueId);
		// The resource default is also an int and is divided by scale too, so an integer resource
		// of 50 gives 0.5 at the default scale.
		return preferences.getInt(key, defaultValue) / scale;
	}

	public final int getColor(int keyId, int defaultValueId) {
		SharedPreferences preferences = getPreferences();
		String key = getString(keyId);
		int defaultValue = 0;
		if(defaultValueId != 0)
			defaultValue = getResources().getColor(defaultValueId);
		return preferences.getInt(key, defaultValue);
	}

	public final boolean contains(int keyId) {
		return getPreferences().contains(getString(keyId));
	}

	/**
	 * Takes a literal key instead of a resource id.
	 */
	public final void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}
}
