/*
 * Forwards a click on the action icon to the owning preference's performAction, which calls any
 * set action listener.
 */
package com.pelmetix.widgets.preference;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
   final CheckBoxActionPreference owner;

   ActionClickListener(CheckBoxActionPreference preference) {
      owner = preference;
   }

   @Override
   public final void onClick(View v) {
      owner.performAction();
   }
}
