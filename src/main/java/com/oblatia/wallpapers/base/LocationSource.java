package com.oblatia.wallpapers.base;

import android.content.SharedPreferences;
import android.location.Location;

import com.oblatia.wallpapers.fx.color.app.FxColorAppHost;
import com.oblatia.wallpapers.fx.color.free.R;
import com.oblatia.weather.WeatherService;

import tiny.lib.misc.utils.StringUtils;

import unnamed.GpsFix;
import unnamed.LocationTracker;
import unnamed.Logger;
import unnamed.WeatherStore;

/**
 * The app's location: a stored fix kept in the "fx.color" preferences under cfg_location, either
 * picked by the user (manual, valid=false) or the last automatic fix (valid=true), on top of the
 * coarse tracker.
 */
public class LocationSource extends LocationTracker implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Writes the stored fix back to the preferences.
	 */
	public final class Store {
		public void save() {
			String value;
			// Serialized under the lock so a concurrent fix update is not half-read; the commit
			// runs outside it.
			synchronized (LocationSource.this) {
				value = stored.serialize();
			}
			FxColorAppHost prefs = FxColorAppHost.getInstance();
			// The commit also fires onSharedPreferenceChanged here, which returns early because
			// the serialized value is unchanged.
			prefs.getPreferences().edit().putString(prefs.getString(R.string.cfg_location), value).commit();
		}
	}

	private GpsFix stored;
	private final Store store = new Store();

	public static LocationSource getInstance() {
		// Assumes the tracker singleton is this subclass.
		return (LocationSource) LocationTracker.getInstance();
	}

	public LocationSource() {
		super();
		FxColorAppHost.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	private static String readPreference() {
		FxColorAppHost prefs = FxColorAppHost.getInstance();
		// def_location is used while the key is missing.
		return prefs.getPreferences().getString(prefs.getString(R.string.cfg_location),
				prefs.getString(R.string.def_location));
	}

	@Override
	protected GpsFix loadStoredFix() {
		synchronized (this) {
			stored = new GpsFix(readPreference());
			// The tracker keeps its own copy, so live fixes never change a manual location.
			return new GpsFix(stored);
		}
	}

	public final Store getStore() {
		return store;
	}

	public final synchronized GpsFix getStoredLocation() {
		// Returns the shared object, not a copy; a change made to it changes the stored fix.
		return stored;
	}

	/**
	 * True when the user picked the location by hand.
	 */
	public final synchronized boolean isOverriden() {
		return !stored.valid;
	}

	/**
	 * True when a coarse location provider is enabled, so automatic location can work.
	 */
	public final boolean isAvailable() {
		return bestProvider() != null;
	}

	/**
	 * The location weather is fetched for: the picked one in manual mode, otherwise the latest fix,
	 * or the stored one while no fix has arrived. Never null.
	 */
	public final synchronized GpsFix getCurrentLocation() {
		if (!stored.valid) {
			return stored;
		}
		GpsFix latest = getLatestFix();
		// A latest fix out of range falls back to the stored one.
		return latest != null && latest.hasValidRange() ? latest : stored;
	}

	/**
	 * Asks the tracker for a fix (the last known one when recent and not forced) and publishes it
	 * if it moved.
	 */
	public final void update(boolean force) {
		requestFix(force);
		publishIfChanged();
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		publishIfChanged();
	}

	@Override
	protected void onFixChanged(GpsFix fix) {
		synchronized (this) {
			// A manual location is never overwritten by live fixes, and out-of-range fixes are
			// ignored.
			if (!stored.valid || !fix.hasValidRange()) {
				return;
			}
			stored.copyFrom(fix);
			// Set after copyFrom so the stored fix stays automatic, whatever the copied fix held.
			stored.valid = true;
		}
		Logger.d("automatic location changed to %s", fix);
		// Saving and notifying happen outside the lock.
		store.save();
		notifyLocationChanged();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (!StringUtils.equalsNullSafe(key, FxColorAppHost.getInstance().getString(R.string.cfg_location))) {
			return;
		}
		GpsFix fix = new GpsFix(readPreference());
		boolean wasManual;
		synchronized (this) {
			// Compared in serialized form. An equal value, such as this class's own save, is not a
			// change.
			if (fix.serialize().equals(stored.serialize())) {
				return;
			}
			wasManual = !stored.valid;
			stored = fix;
		}
		Logger.d("stored location changed to %s", fix);
		// Only a switch from manual to automatic asks for a new fix.
		if (fix.valid && wasManual) {
			// back to automatic: fetch a fix for the new mode
			requestFix(false);
		}
		notifyLocationChanged();
	}

	private static void notifyLocationChanged() {
		if (WeatherService.hasListeners()) {
			// Weather is refreshed only when something listens, but the store's location is always
			// refreshed.
			WeatherService.refreshIfStale();
		}
		WeatherStore.refreshLocation();
	}
}
