/*
 * Dialog preference that stores a Gravity int picked on a GravityBoard and shows it in the row
 * through a LinearLayout preview. layoutMode controls which axis may be picked: the board receives
 * it when the dialog binds, and the preview centers the fixed axis and switches its background.
 * The gravity field changes through setGravity, initial-value restore, or a positive dialog close
 * that the change listener accepts; restore reads storage and the accepted close writes it.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelmetix.widgets.preference.widgets.GravityBoard;
import com.oblatia.wallpapers.fx.color.free.R;

public class GravityPreference extends DialogPreference {

   private int defaultGravity;
   private int layoutMode;
   private int gravity;

   private GravityBoard gravityBoard;
   private LinearLayout gravityPreview;

   public GravityPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
      setupLayouts();
   }

   public GravityPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setupLayouts();
   }

   private void setupLayouts() {
      setDialogLayoutResource(R.layout.preference_gravity_dialog);
      setWidgetLayoutResource(R.layout.preference_gravity_widget);
      // Both axes are selectable by default, and LEFT|TOP is the fallback when no stored value can
      // be read.
      layoutMode = 3;
      defaultGravity = Gravity.LEFT | Gravity.TOP;
   }

   /**
    * 1 allows horizontal gravity only, 2 vertical only, anything else both.
    */
   public final void setGravityMode(int mode) {
      // Only redraws the row: an open board keeps its mode until the dialog view is bound again.
      layoutMode = mode;
      notifyChanged();
   }

   public final void setGravity(int gravity) {
      // Neither persists nor calls the change listener.
      this.gravity = gravity;
      notifyChanged();
   }

   public final int getGravity() {
      return gravity;
   }

   @Override
   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);

      gravityBoard = (GravityBoard) view.findViewById(R.id.gravity_board);
      gravityBoard.setMode(layoutMode);
      // The board starts from the committed gravity on every show.
      gravityBoard.setSelectedGravity(gravity);
   }

   @Override
   protected void onBindView(View view) {
      super.onBindView(view);

      gravityPreview = (LinearLayout) view.findViewById(R.id.gravity_preview);
      if(gravityPreview != null) {
         // Determine the default gravity mask
         int actualGravity = gravity;
         // In mode 1 the vertical bits are replaced by CENTER_VERTICAL, so LEFT|TOP (0x33) becomes
         // 0x13, LEFT|CENTER_VERTICAL; mode 2 keeps the vertical bits and centers horizontally,
         // giving 0x31 for the same input.
         if(layoutMode == 1) {
            // Only the horizontal gravity can be chosen
            actualGravity = (actualGravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
            gravityPreview.setBackgroundResource(R.drawable.gravity_horizontal);
         } else if(layoutMode == 2) {
            // Only the vertical gravity can be chosen
            actualGravity = (actualGravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
            gravityPreview.setBackgroundResource(R.drawable.gravity_vertical);
         } else {
            gravityPreview.setBackgroundResource(R.drawable.gravity_all);
         }

         // Set the gravity mask
         gravityPreview.setGravity(actualGravity);
      }

      // A disabled preference covers the widget with the overlay.
      view.findViewById(R.id.disabled_overlay).setVisibility(isEnabled() ? View.GONE : View.VISIBLE);
   }

   @Override
   protected void onDialogClosed(boolean positiveResult) {
      if(positiveResult) {
         // The field takes the board's choice only once the change listener accepts it.
         int selected = gravityBoard.getSelectedGravity();

         if(callChangeListener(selected)) {
            gravity = selected;
            if(isPersistent()) {
               persistInt(gravity);
            }

            notifyChanged();
         }
      }

      // The board's selection is read above, before super closes the dialog.
      super.onDialogClosed(positiveResult);
   }

   @Override
   protected Object onGetDefaultValue(TypedArray a, int index) {
      // Integer default from XML, 0 when the attribute cannot be read.
      return a.getInt(index, 0);
   }

   @Override
   protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
      if(restorePersistedValue) {
         try {
            // A stored value of another type makes getPersistedInt throw, which falls back to
            // LEFT|TOP.
            gravity = getPersistedInt(defaultGravity);
         } catch(Exception e) {
            // Stored value could not be read
            gravity = defaultGravity;
         }
      } else {
         // Without restore, the XML default is used directly; onGetDefaultValue supplies it as an
         // Integer.
         gravity = ((Integer) defaultValue).intValue();
      }

      super.onSetInitialValue(restorePersistedValue, defaultValue);
   }
}
