/*
 * Hides the soft keyboard for a SliderPreference. It first sets the dialog's window, if there is
 * one, to keep the input method hidden, then asks InputMethodManager to hide it from the edit
 * text's window.
 */
package com.pelmetix.lib.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import tiny.lib.misc.App;

import unnamed.Logger;

final class HideSoftInputTask implements Runnable
{
	final SliderPreference preference;


	HideSoftInputTask(final SliderPreference p)
	{
		preference = p;
	}

	@Override
	public final void run()
	{
		Dialog d = preference.getDialog();
		if (d != null)
		{
			d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		InputMethodManager imm = (InputMethodManager) App.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder token = preference.editText.getWindowToken();
		// The token is null while the edit text is not attached to a window; in that case only the
		// soft input mode is changed.
		if (token != null)
		{
			imm.hideSoftInputFromWindow(token, 0);
			Logger.debug("imm.hideSoftInput()");
		}
	}
}
