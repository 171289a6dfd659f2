/*
 * Posted by ColorPickerPreference to keep the soft keyboard off its color dialog: it marks the
 * dialog window to keep input hidden and closes any keyboard already open for the hex editor's
 * window.
 */
package com.pelmetix.widgets.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import tiny.lib.misc.AppUtils;

final class HideKeyboardRunnable implements Runnable {
   final ColorPickerPreference owner;

   HideKeyboardRunnable(ColorPickerPreference preference) {
      owner = preference;
   }

   @Override
   public final void run() {
      Dialog d = owner.getDialog();
      if(d != null) {
         d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      }

      InputMethodManager imm = (InputMethodManager) AppUtils.getSystemService(Context.INPUT_METHOD_SERVICE);
      IBinder windowToken = owner.hexEditor.getWindowToken();
      // A null token means the editor is not attached to a window, so there is nothing to hide.
      if(windowToken != null) {
         imm.hideSoftInputFromWindow(windowToken, 0);
      }
   }
}
