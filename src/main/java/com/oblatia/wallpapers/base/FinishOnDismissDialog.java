/*
 * Exit dialog with an OK button and a title and message from resources. Any dismissal, by the
 * button or otherwise, finishes the owning activity.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.content.DialogInterface;

import com.oblatia.wallpapers.fx.color.free.R;
import tiny.lib.misc.app.BaseDialog;

final class FinishOnDismissDialog extends BaseDialog {

	public FinishOnDismissDialog(DialogFactory factory, Context con) {
		super(con, (byte) 0);
		owner = factory;
	}

	final DialogFactory owner;

	@Override
	protected final void onPrepare() {
		super.onPrepare();
		setButtonRes(DialogInterface.BUTTON_POSITIVE, android.R.string.ok);
		setTitle(R.string.exit_title);
		setMessage(owner.activity.getString(R.string.exit_message));
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		owner.activity.finish();
	}

}
