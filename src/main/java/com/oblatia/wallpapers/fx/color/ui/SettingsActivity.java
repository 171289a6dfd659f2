/*
 * Main settings screen for the color wallpaper, with a live ColorRenderer and its preferences.
 * setupPreferences fills the background texture choices from image assets and takes a snapshot of
 * the current settings as a preset. It also makes this activity the change listener of each
 * preference. onPreferenceChange then applies or restores color presets and hands follow-up work
 * to small Runnables posted on handler: ClearPresetTask, AnimationsUpdater and WeatherAutoTask.
 * onResume registers bgTexReceiver and schedules RefreshTask, and onPause undoes both. The weather
 * preference's action opens WeatherSettingsActivity with request code 1, and onActivityResult
 * handles the answer.
 */
package com.oblatia.wallpapers.fx.color.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.Preference;

import com.pelmetix.lib.preference.ExpandablePreferenceCategory;
import com.pelmetix.lib.preference.ImagePreference;
import com.pelmetix.lib.preference.PreferenceManagerHelper;
import com.oblatia.preference.HorizontalListPreference;
import com.oblatia.preference.LocationPreference;
import com.oblatia.preference.PremiumCheckboxPreference;
import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.base.WallpaperSettingActivity;
import com.oblatia.wallpapers.fx.color.app.ColorRenderer;
import com.oblatia.wallpapers.fx.color.themes.ColorPreset;
import com.oblatia.wallpapers.fx.color.themes.ColorPresetAdapter;
import com.oblatia.wallpapers.fx.color.themes.ColorPresets;
import com.oblatia.wallpapers.fx.color.themes.RendererConfig;
import com.oblatia.wallpapers.fx.color.free.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseInfo;
import tiny.lib.billing.PurchaseUi;
import tiny.lib.misc.AppHelper;
import tiny.lib.misc.utils.StringUtils;

import unnamed.ActivityPurchaseUi;
import unnamed.BindPreference;
import unnamed.ContentLayout;
import unnamed.PreferencesXml;

@ContentLayout(layout = "R.layout.settings_activity")
@PreferencesXml(xml = "R.xml.main_prefs", prefsName = "fx.color")
public abstract class SettingsActivity extends WallpaperSettingActivity {

    @BindPreference(key = "R.string.cfg_anim_time")
    PremiumCheckboxPreference prefTimeAnimation;

    @BindPreference(key = "R.string.cfg_cat_anim")
    ExpandablePreferenceCategory prefCatAnimations;

    @BindPreference(key = "R.string.cfg_texBg")
    ImagePreference prefBgTex;

    @BindPreference(key = "R.string.cfg_virt_take_current_wp", changeListener = false, clickListener = true)
    private Preference prefTakeCurrent;

    @BindPreference(key = "R.string.cfg_location")
    LocationPreference prefLocation;

    @BindPreference(key = "R.string.cfg_anim_weather")
    PremiumCheckboxPreference prefWeatherAnimation;

	@BindPreference(key = "R.string.cfg_color_preset")
	HorizontalListPreference prefColorPreset;

	@BindPreference(key = "R.string.cfg_anim_random_presets_disabled")
	private HorizontalListPreference prefColorPresetsDisabled;

	@BindPreference(key = "R.string.cfg_virt_cat_color_adj")
	private ExpandablePreferenceCategory prefCatColorAdj;

	/**
	 * Reset in setupPreferences and then holding only prefBatterySaving.
	 */
	private final HashSet enabledPrefs = new HashSet();

    private final ColorPresets presetStore = ColorPresets.getInstance();

    /**
     * Settings as they were before a preset was first applied; they are written back when the
     * selected preset is picked again.
     */
    private ColorPreset currentPreset = null;

    private final BroadcastReceiver bgTexReceiver = new BgTexReceiver(this);


    @Override
    protected final WallpaperRenderer createRenderer() {
		return new ColorRenderer(true, true);
    }

    @Override
    protected final void applyTheme() {
		RendererConfig.reload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added only on screens that are not large. onDestroy checks the same
        // resource, so the add and the remove stay paired.
        if (!getResources().getBoolean(R.bool.is_large)) {
            BillingManager.addObserver(billingListener);
        }
	}

	@Override
	protected void onDestroy() {
        if (!getResources().getBoolean(R.bool.is_large)) {
            BillingManager.removeObserver(billingListener);
        }
        super.onDestroy();
    }

    @Override
	protected final void setupPreferences() {
		super.setupPreferences();
        List<String> photos = new ArrayList<String>();
        // An IOException skips only the texture choices; the rest of the setup still runs.
        try {
            AssetManager assets = getAssets();
            for (String a : assets.list("")) {
                if (a.endsWith(".jpg") || a.endsWith(".png"))
                    photos.add("assets://" + a);
            }
            prefBgTex.setChoices(photos.toArray(new String[photos.size()]));
		} catch (IOException ignore) {
		}
		// The snapshot is taken only once. When the preset value is empty, null is passed instead
		// of this.
		if (currentPreset == null)
			currentPreset = ColorPreset.readFromPreferences(!StringUtils.isEmpty(prefColorPreset.getValue()) ? this : null);
		prefColorPreset.setAdapter(new ColorPresetAdapter(false));
		prefColorPreset.setScrollListener(this);
		prefColorPresetsDisabled.setAdapter(new ColorPresetAdapter(true));
        updateTakeCurrentEntry();
		// Each preference returned by flattenPreferences gets this activity as its change
		// listener.
		for (Preference p : (Iterable<Preference>) PreferenceManagerHelper.flattenPreferences(this)) {
			p.setOnPreferenceChangeListener(this);
		}
        prefWeatherAnimation.setActionClickListener(new WeatherPrefClickListener(this));
		// Runs once directly so that prefLocation matches the stored animation flags from the
		// start.
		animationsTask.run();
		enabledPrefs.clear();
		Collections.addAll(enabledPrefs, new Preference[]{prefBatterySaving});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from WeatherPrefClickListener. WeatherSettingsActivity returns
		// RESULT_OK only after a change, and only then is user interaction turned off.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				setUserInteracting(false);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Refreshes the enabled state and summary of the take-current-wallpaper entry; it is a no-op
	 * when that preference is not bound.
	 */
	final void updateTakeCurrentEntry() {
		if (prefTakeCurrent != null) {
			prefTakeCurrent.setEnabled(RendererConfig.canTakeCurrentWallpaper());
			int sumStr = prefTakeCurrent.isEnabled() ? R.string.take_current_wp_summary : R.string.take_current_wp_unavailable;
			prefTakeCurrent.setSummary(sumStr);
		}
    }

    /**
     * Purchase UI registered with BillingManager. showPurchase does nothing here, and
     * dismissDialog turns user interaction off when any() is true.
     */
    private final PurchaseUi billingListener = new ActivityPurchaseUi(this) {

		@Override
		public void showPurchase(String canonicalProductName, PurchaseInfo purchaseInfo, boolean converted) {
		}

		@Override
		public void dismissDialog() {
			super.dismissDialog();
			if (SettingsActivity.this.any()) {
				setUserInteracting(false);
            }
		}

	};

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so the receiver listens only while the screen
        // is resumed.
        registerReceiver(bgTexReceiver, new IntentFilter("com.hb.wp.fx.cl.bgtex.ch"));
        updateTakeCurrentEntry();
        // Refreshes the entry again one second later. onPause removes the callback, so a pending
        // run is dropped when the screen pauses.
        AppHelper.postDelayed(refreshTask, 1000L);
    }

    @Override
    protected void onPause() {
        AppHelper.removeCallbacks(refreshTask);
        try {
            // unregisterReceiver throws if the receiver is not registered; that exception is
            // swallowed here.
            unregisterReceiver(bgTexReceiver);
        } catch (Exception ignored) {
        }
        super.onPause();
    }

    private final Runnable refreshTask = new RefreshTask(this);

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == prefTakeCurrent) {
            showImagePicker(R.string.cfg_texBg, R.string.take_current_wp_message, prefBgTex);
            return true;
        } else {
            return super.onPreferenceClick(preference);
        }
    }

    @Override
    protected final boolean hasPendingSettings() {
		return super.hasPendingSettings();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Worked case: with custom colors, picking preset A finds oldValue empty, so currentPreset
		// takes a snapshot of the custom settings, and then A is written. Picking A again finds
		// equal values, so the snapshot is written back and ClearPresetTask is posted. The
		// listener runs before the new value is saved, so a direct clear here would be
		// overwritten.
		if (preference == prefColorPreset) {
			String oldValue = prefColorPreset.getValue();
			String newValueS = (String) newValue;
			ColorPreset preset;
			if (StringUtils.equalsNullSafe(oldValue, newValueS)) {
				preset = currentPreset;
				handler.post(new ClearPresetTask(this));
			} else {
				if (StringUtils.isEmpty(oldValue)) {
					currentPreset = ColorPreset.readFromPreferences(this);
				}
				// getByName may return null for an unknown name, and then nothing is written.
				preset = presetStore.getByName(newValueS);
			}
			if (preset != null)
				preset.writeToPreferences(this);
		} else if (prefCatColorAdj.findPreference(preference.getKey()) != null) {
			// Editing any color adjustment setting means the values no longer match the selected
			// preset, so the selection is cleared.
			prefColorPreset.setValue(null);
		} else {
			if (preference == prefLocation) {
				// Delayed by 1500 ms. WeatherAutoTask then refreshes the weather only if both
				// weather and auto mode are on.
				handler.postDelayed(new WeatherAutoTask(this), 1500L);
			} else if (preference == prefWeatherAnimation || preference == prefTimeAnimation) {
				// Posted rather than run, so AnimationsUpdater sees the checkbox state after this
				// change is applied.
				handler.post(animationsTask);
			}
		}
        // Image preferences keep user interaction on, and any other change turns it off. Returning
        // true accepts every new value.
        setUserInteracting(preference instanceof ImagePreference);
		return true;
	}

	private Runnable animationsTask = new AnimationsUpdater(this);

}
