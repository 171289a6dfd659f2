package com.oblatia.wallpapers.fx.color.app;

import android.content.Context;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.SettingsBase;

/**
 * Process-wide settings store built once from the application context on first class load.
 */
public final class FxColorAppHost extends SettingsBase {

	private final static FxColorAppHost INSTANCE = new FxColorAppHost(AppContext.getContext());

	public static FxColorAppHost getInstance() {
		return INSTANCE;
	}

	protected FxColorAppHost(Context context) {
		super(context);
	}

	@Override
	public final String getPreferencesName() {
		return "fx.color";
	}

}
