/*
 * Builds the info and exit dialogs for one activity and shares that activity and the App
 * component's render settings with them; InfoDialog sets stopped when it shows or stops.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;
import com.oblatia.wallpapers.utils.RenderSettings;
import tiny.lib.misc.app.BaseDialog;

final class DialogFactory {

	public DialogFactory(Activity activity) {
		this.activity = activity;
		this.app = App.getComponent();
	}

	public final BaseDialog createInfoDialog() {
		return new InfoDialog(this, activity);
	}

	public final BaseDialog createExitDialog() {
		return new FinishOnDismissDialog(this, activity);
	}

	final Activity activity;
	final RenderSettings app;
	boolean stopped;

}
