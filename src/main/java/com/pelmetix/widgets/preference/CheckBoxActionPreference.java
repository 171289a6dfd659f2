/*
 * Checkbox preference whose row has two click targets: the toggle area flips the checked state
 * through the change listener, and a separate icon runs an action listener. onCreateView nests the
 * platform preference view, minus its widget frame, inside a custom layout and gives both targets
 * a selector background. onBindView wires the two click listeners and keeps the icon view. The
 * icon is usable only while both the action flag and the preference are enabled; updateActionState
 * reapplies this on bind, on enable changes and on listener changes, and filters the icon while it
 * is unusable.
 */
package com.pelmetix.widgets.preference;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.lib.utils.ColorMatrixUtils;
import com.pelmetix.lib.utils.ThemeUtils;
import com.oblatia.wallpapers.fx.color.free.R;

/**
 * {@link android.preference.CheckBoxPreference} with an additional clickable action image
 */
public class CheckBoxActionPreference extends CheckBoxPreference {
   /**
    * Shared by every instance and built once from a ColorMatrix passed through
    * ColorMatrixUtils.desaturate; set on the action icon whenever the action is unavailable.
    */
   private static ColorFilter grayFilter;
   static {
      ColorMatrix matrix = new ColorMatrix();
      ColorMatrixUtils.desaturate(matrix);
      grayFilter = new ColorMatrixColorFilter(matrix);
   }

   private Preference.OnPreferenceClickListener actionClickListener;
   /**
    * True only after setActionEnabled(true) or a non-null action listener; isActionAvailable
    * combines it with isEnabled().
    */
   private boolean actionEnabled;
   /**
    * Zero when no actionIcon attribute is given.
    */
   private int actionIconRes;
   private int selectorBackgroundRes;
   /**
    * Null until the first onBindView, so icon and state changes made before binding only update
    * the fields and are applied at bind time.
    */
   private ImageView actionView;
   private boolean useDefaultLayout;

   public CheckBoxActionPreference(Context context, AttributeSet attrs) {
      super(context, attrs);

      initAttributes(context, attrs);
   }

   public CheckBoxActionPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      initAttributes(context, attrs);
   }

   private void initAttributes(Context context, AttributeSet attrs) {
      // Read all custom things from attributes
      if(attrs != null) {
         actionIconRes = AttributeReader.from(context, attrs).getResourceId("actionIcon");
      }

      // API levels below 11 get the platform list selector; later ones take the theme's selectable
      // item background resource from ThemeUtils.
      if(Build.VERSION.SDK_INT < 11) {
         selectorBackgroundRes = android.R.drawable.list_selector_background;
      } else {
         selectorBackgroundRes = ThemeUtils.getSelectableItemBackgroundResId(context);
      }
   }

   @Override
   protected View onCreateView(ViewGroup parent) {
      ViewGroup superView = (ViewGroup) super.onCreateView(parent);
      View result = superView;

      if(!useDefaultLayout) {
         // The platform widget frame is detached before the stock view is nested;
         // removeViewInLayout removes it without requesting a new layout pass. The layout is
         // inflated against parent only for its layout params and is not attached, because the
         // returned root is what the list places.
         Context context = parent.getContext();
         final View widgetFrame = superView.findViewById(android.R.id.widget_frame);
         if(widgetFrame != null) {
            ((ViewGroup) widgetFrame.getParent()).removeViewInLayout(widgetFrame);
         }

         // Inflate the wrapping layout
         final View layoutRoot = LayoutInflater.from(context).inflate(R.layout.preference_checkbox_action, parent, false);

         // Widget container
         ViewGroup widgetContainer = (ViewGroup) layoutRoot.findViewById(R.id.preference_frame);

         // Add the default preference view inside our own
         widgetContainer.addView(superView);

         View actionContainer = layoutRoot.findViewById(R.id.action_icon);

         // Keep the padding, setting the background resets it
         int originalPadding[] = { actionContainer.getPaddingLeft(), actionContainer.getPaddingTop(),
               actionContainer.getPaddingRight(), actionContainer.getPaddingBottom() };

         actionContainer.setBackgroundResource(selectorBackgroundRes);
         actionContainer.setPadding(originalPadding[0], originalPadding[1], originalPadding[2], originalPadding[3]);

         // The toggle area also gets the selector background, so each click target shows its own
         // press feedback.
         View textContainer = layoutRoot.findViewById(R.id.toggle_area);
         textContainer.setBackgroundResource(selectorBackgroundRes);

         result = layoutRoot;
      }

      return result;
   }

   @Override
   protected void onBindView(View view) {
      super.onBindView(view);

      // Listeners are created on every bind because the row view may be new each time; the toggle
      // area goes to toggleChecked and the icon to performAction.
      view.findViewById(R.id.toggle_area).setOnClickListener(new ToggleClickListener(this));

      actionView = (ImageView) view.findViewById(R.id.action_icon);

      actionView.setOnClickListener(new ActionClickListener(this));

      // Set image resource
      actionView.setImageResource(actionIconRes);

      // Applies the stored state to the freshly bound icon, since the fields may have changed
      // while no view was bound.
      updateActionState();
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);

      // Keeps the icon in step with the row: disabling the preference also disables and filters
      // the action.
      updateActionState();
   }

   /**
    * Flips the state only if the change listener accepts the new value; for example, when checked,
    * false is offered, and a rejecting listener leaves the box checked.
    */
   protected void toggleChecked() {
      // call the listener first, that way the change is allowed first
      boolean newValue = !isChecked();
      if(callChangeListener(newValue)) {
         setChecked(newValue);
      }
   }

   /**
    * Does nothing when no action listener is set, even if the action was enabled through
    * setActionEnabled.
    */
   protected void performAction() {
      if(actionClickListener != null) {
         actionClickListener.onPreferenceClick(this);
      }
   }

   /**
    * Set the icon used for the action image
    */
   public final void setActionIcon(int resId) {
      // Stored so the next bind uses it, and applied at once if a view is already bound.
      actionIconRes = resId;

      if(actionView != null) {
         actionView.setImageResource(resId);
      }
   }

   /**
    * Set the action image as enabled and clickable. Setting a click listener with {@link #setActionClickListener}
    * changes this as well.
    */
   public final void setActionEnabled(boolean enabled) {
      actionEnabled = enabled;

      updateActionState();
   }

   protected boolean isActionAvailable() {
      return actionEnabled && isEnabled();
   }

   /**
    * Set the listener called when the action image is clicked
    */
   public final void setActionClickListener(Preference.OnPreferenceClickListener listener) {
      // A null listener also disables the action and a non-null one enables it, overriding any
      // earlier setActionEnabled call.
      actionClickListener = listener;
      actionEnabled = listener != null;

      updateActionState();
   }

   public final OnPreferenceClickListener getActionClickListener() {
      return actionClickListener;
   }

   /**
    * Enabled, clickable and focusable always move together, and the filter is cleared again once
    * the action becomes available; before the first bind this does nothing.
    */
   private void updateActionState() {
      boolean enabled = isActionAvailable();

      if(actionView != null) {
         actionView.setEnabled(enabled);
         actionView.setClickable(enabled);
         actionView.setFocusable(enabled);
         if(!enabled) {
            actionView.setColorFilter(grayFilter);
         } else {
            actionView.setColorFilter(null);
         }
      }
   }
}
