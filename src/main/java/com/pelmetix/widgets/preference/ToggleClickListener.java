/*
 * Routes a click on the toggle area to the owning preference's toggleChecked, which flips the box
 * only if the change listener agrees.
 */
package com.pelmetix.widgets.preference;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
   final CheckBoxActionPreference owner;

   ToggleClickListener(CheckBoxActionPreference preference) {
      owner = preference;
   }

   @Override
   public final void onClick(View v) {
      owner.toggleChecked();
   }
}
