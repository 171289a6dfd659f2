package com.oblatia.wallpapers.base;

import com.pelmetix.lib.preference.ActivityClassProvider;
import com.oblatia.ui.CropActivity;

final class CropActivityProvider implements ActivityClassProvider {

	CropActivityProvider(App a) {
		app = a;
	}

	final App app;

	@Override
	public final Class getTargetClass() {
		// Always supplies the crop activity as the target class.
		return CropActivity.class;
	}

}
