/*
 * Target class provider that always returns CropActivity, whatever App it was built with.
 */
package com.oblatia.wallpapers.base;

import com.pelmetix.lib.preference.TargetClassProvider;
import com.oblatia.ui.CropActivity;

final class CropActivityProvider implements TargetClassProvider {

	CropActivityProvider(App a) {
		app = a;
	}

	final App app;

	@Override
	public final Class getTargetClass() {
		return CropActivity.class;
	}

}
