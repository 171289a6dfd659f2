/*
 * Dialog preference that edits an ARGB color with an alpha slider, a hue slider, a
 * saturation/value square and a hex text box, all kept in sync by updateColor. currentColor is the
 * committed value that is persisted and drawn in the row widget, while pendingColor is the
 * dialog's working color; each slider callback rebuilds pendingColor from HSV and the hex box
 * parses its text, then updateColor pushes the result to the other controls. The working color is
 * committed only by a positive close that the change listener accepts, through the OK button or
 * commitColor. When the alphaSlider attribute is false, colors are forced to full opacity and the
 * slider and hex alpha digits are hidden. A host context implementing DialogStateListener is told
 * when the dialog opens and closes.
 */
package com.pelmetix.widgets.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmetix.lib.preference.ValueRestorer;
import com.pelmetix.lib.preference.DialogStateListener;
import com.pelmetix.lib.utils.AttributeReader;
import com.pelmetix.widgets.preference.widgets.HsvAlphaSelectorView;
import com.pelmetix.widgets.preference.widgets.HsvColorValueView;
import com.pelmetix.widgets.preference.widgets.HsvHueSelectorView;
import com.pelmetix.widgets.preference.widgets.OnAlphaChangedListener;
import com.pelmetix.widgets.preference.widgets.OnHueChangedListener;
import com.pelmetix.widgets.preference.widgets.OnSaturationValueChangedListener;
import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.AppUtils;

public class ColorPickerPreference extends DialogPreference implements TextWatcher, View.OnClickListener, ValueRestorer,
      OnAlphaChangedListener, OnHueChangedListener, OnSaturationValueChangedListener {

   /**
    * Taken from the context the first time the dialog is shown; stays null if the context does not
    * implement the interface.
    */
   private DialogStateListener dialogStateListener;

   private boolean alphaEnabled = true;
   /**
    * One red-text span reused to mark hex input that does not parse.
    */
   private ForegroundColorSpan errorSpan;
   private HsvAlphaSelectorView alphaSelector;
   private HsvHueSelectorView hueSelector;
   private HsvColorValueView colorValueView;
   private TextView previewView;
   /**
    * Package-private so HideKeyboardRunnable can read its window token; null until the dialog view
    * is bound.
    */
   EditText hexEditor;
   private View okButton;
   /**
    * Set while updateColor writes the hex box, so the resulting afterTextChanged call returns
    * early instead of parsing the text back.
    */
   private boolean updatingText = false;

   /**
    * Committed color: persisted and shown in the row widget.
    */
   private int currentColor = Color.BLACK;
   /**
    * Working color inside the dialog; reset from currentColor each time the dialog view is bound
    * and copied back only on a positive close.
    */
   private int pendingColor = Color.BLACK;

   public ColorPickerPreference(Context context, AttributeSet attrs) {
      super(context, attrs);

      initFromAttributes(attrs);
   }

   public ColorPickerPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      initFromAttributes(attrs);
   }

   /**
    * Accepts RRGGBB, taken as opaque, or AARRGGBB, with an optional leading '#'; for example
    * '#80FF0000' gives alpha 128, red 255, green 0, blue 0. Any other length leaves the -1 markers
    * in place and throws NumberFormatException, as does Integer.parseInt on a non-hex pair.
    */
   private static int parseColor(String hexColor) {
      if(hexColor.startsWith("#")) {
         hexColor = hexColor.replace("#", "");
      }

      int alpha = -1;
      int red = -1;
      int green = -1;
      int blue = -1;

      if(hexColor.length() == 6) {
         String[] hexColorArray = new String[3];

         hexColorArray[0] = hexColor.substring(0, 2);
         hexColorArray[1] = hexColor.substring(2, 4);
         hexColorArray[2] = hexColor.substring(4, 6);

         alpha = 255;
         red = Integer.parseInt(hexColorArray[0], 16);
         green = Integer.parseInt(hexColorArray[1], 16);
         blue = Integer.parseInt(hexColorArray[2], 16);
      } else if(hexColor.length() == 8) {
         String[] hexColorArray = new String[4];

         hexColorArray[0] = hexColor.substring(0, 2);
         hexColorArray[1] = hexColor.substring(2, 4);
         hexColorArray[2] = hexColor.substring(4, 6);
         hexColorArray[3] = hexColor.substring(6, 8);

         alpha = Integer.parseInt(hexColorArray[0], 16);
         red = Integer.parseInt(hexColorArray[1], 16);
         green = Integer.parseInt(hexColorArray[2], 16);
         blue = Integer.parseInt(hexColorArray[3], 16);
      }

      // theres values less than 0, bad
      if(alpha < 0 || red < 0 || green < 0 || blue < 0) {
         throw new NumberFormatException();
      }

      return Color.argb(alpha, red, green, blue);
   }

   private void initFromAttributes(AttributeSet attrs) {
      setDialogLayoutResource(R.layout.preference_color_picker_dialog);
      setWidgetLayoutResource(R.layout.preference_color_picker_widget);

      // Both standard dialog buttons are removed; the layout's own OK button commits instead.
      setPositiveButtonText(null);
      setNegativeButtonText(null);

      errorSpan = new ForegroundColorSpan(Color.RED);

      if(attrs != null) {
         // Read from an explicit namespace; when the attribute is missing the slider stays
         // enabled.
         alphaEnabled = AttributeReader.getBoolean(getContext(), attrs, "http://schemas.android.com/apk/lib/com.pelmetix.lib", "alphaSlider", true);
      }
   }

   private void notifyDialogShowing(boolean isShowing) {

      if(dialogStateListener != null) {
         dialogStateListener.setDialogShowing(isShowing);
      }
   }

   /**
    * With alpha disabled the top byte is forced to 0xff and the RGB bits are kept, so 0x80FF0000
    * becomes 0xFFFF0000; with alpha enabled the color passes through unchanged.
    */
   private int applyAlphaMode(int color) {
      if(!alphaEnabled) {
         color = (0xff000000 | (0x00ffffff & color));
      }

      return color;
   }

   @Override
   protected void onSetInitialValue(boolean restore, Object defaultValue) {
      // A missing default falls back to opaque black; when restoring, this value is used only if
      // nothing is stored.
      int color = (defaultValue == null) ? Color.BLACK : (Integer) defaultValue;

      currentColor = restore ? getPersistedInt(color) : color;

      currentColor = applyAlphaMode(currentColor);

      // Dialog views that are not yet bound are skipped, so this may only seed pendingColor.
      updateColor(currentColor, false, false, false);
   }

   @Override
   protected Object onGetDefaultValue(TypedArray a, int index) {
      // getColor resolves a color literal or reference; 0 means it did not resolve or is
      // transparent black, and then the raw string is tried with parseColor. A final 0 becomes
      // opaque black.
      int color = a.getColor(index, 0);

      // If it was resolved successfully return that
      if(color != 0) {
         return color;
      }

      // Get the string from the attributes
      String value = a.getString(index);
      if(value != null && value.startsWith("#")) {
         color = parseColor(value);
      }

      // Just return black as backup
      return color == 0 ? Color.BLACK : color;
   }

   public final int getColor() {
      return currentColor;
   }

   public final void setColor(int color) {
      // Unlike a dialog close, this persists and redraws without consulting the change listener.
      currentColor = applyAlphaMode(color);
      updateColor(color, false, false, false);

      // Persist
      if(isPersistent()) {
         persistInt(currentColor);
      }

      notifyChanged();
   }

   @Override
   protected void onBindDialogView(View view) {
      super.onBindDialogView(view);

      // Views are looked up on each dialog bind, because each show inflates a new dialog view.
      alphaSelector = (HsvAlphaSelectorView) view.findViewById(R.id.alpha_selector);
      hueSelector = (HsvHueSelectorView) view.findViewById(R.id.hue_selector);
      colorValueView = (HsvColorValueView) view.findViewById(R.id.color_value);
      previewView = (TextView) view.findViewById(R.id.color_preview);
      hexEditor = (EditText) view.findViewById(R.id.hex_edit);
      okButton = view.findViewById(R.id.ok_button);

      alphaSelector.setOnAlphaChangedListener(this);
      hueSelector.setOnHueChangedListener(this);
      colorValueView.setOnSaturationValueChangedListener(this);

      // Hide alpha slider if not allowed
      if(!alphaEnabled) {
         alphaSelector.setVisibility(View.GONE);
      }

      // Seeds every control from the committed color, discarding uncommitted edits from an earlier
      // show.
      updateColor(currentColor, false, false, false);

      hexEditor.addTextChangedListener(this);

      okButton.setOnClickListener(this);
   }

   @Override
   protected void onBindView(View view) {
      super.onBindView(view);

      // Update preview background color
      final View preview = view.findViewById(R.id.color_preview);
      final FrameLayout back = (FrameLayout) view.findViewById(R.id.preview_background);

      // A disabled row shows fixed dark gray swatches instead of the color.
      if(isEnabled()) {
         preview.setBackgroundColor(currentColor);
         back.setBackgroundColor(Color.rgb(123, 123, 123));
      } else {
         preview.setBackgroundColor(Color.argb(255, 42, 45, 42));
         back.setBackgroundColor(Color.rgb(59, 59, 59));
      }
   }

   @Override
   protected void showDialog(Bundle state) {
      // The host activity (the settings screen) pauses its preview while the dialog is open.
      if(dialogStateListener == null && getContext() instanceof DialogStateListener) {
         dialogStateListener = (DialogStateListener) getContext();
      }
      // The host is notified before super builds and shows the dialog.
      notifyDialogShowing(true);

      super.showDialog(state);
   }

   @Override
   protected void onDialogClosed(boolean positiveResult) {
      super.onDialogClosed(positiveResult);

      // The change listener is consulted only for positive results; a rejected value leaves
      // currentColor and storage untouched.
      if(positiveResult && callChangeListener(pendingColor)) {
         currentColor = pendingColor;

         // Persist
         if(isPersistent()) {
            persistInt(currentColor);
         }

         notifyChanged();
      }

      // Runs for negative results too, so the host always hears that the dialog has closed.
      notifyDialogShowing(false);
   }

   @Override
   protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
      // The platform creates the dialog only after the builder is prepared, so the keyboard work
      // is posted to run later and the runnable checks for a dialog itself.
      super.onPrepareDialogBuilder(builder);

      // Hide the soft keyboard
      AppUtils.post(new HideKeyboardRunnable(this));
   }

   /*
    * Update internal variables with given color. What this means is that edit text is updated and sliders are moved.
    * & you can set exceptions of views that wont be updated
    */
   private void updateColor(int c, boolean skipSaturationViewUpdate, boolean skipHueUpdate, boolean skipTextBox) {
      // Every update path passes through here, so the alpha mode is enforced on all working
      // colors.
      pendingColor = applyAlphaMode(c);

      float hsv[] = new float[3];
      Color.colorToHSV(pendingColor, hsv);

      updatingText = true;

      if(alphaSelector != null) {
         alphaSelector.setColor(pendingColor);
         alphaSelector.setAlphaValue(Color.alpha(pendingColor));
      }

      // The skip flags spare the control that produced the change: slider callbacks skip the
      // square and the hue slider, and typed text skips the hex box so the user's input and cursor
      // are not overwritten.
      if(colorValueView != null && !skipSaturationViewUpdate) {
         colorValueView.setHsv(hsv);
      }

      if(hueSelector != null && !skipHueUpdate) {
         hueSelector.setHue(hsv[0]);
      }

      if(hexEditor != null && !skipTextBox) {
         // Format: AARRGGBB or RRGGBB
         hexEditor.setText(formatColor(pendingColor, alphaEnabled));
      }

      // Update preview
      if(previewView != null) {
         previewView.setBackgroundColor(pendingColor);
         // Preview text is black on bright colors (HSV value above 0.45) and white on dark ones;
         // pure red has value 1 and gets black text.
         previewView.setTextColor(hsv[2] > 0.45f ? Color.BLACK : Color.WHITE);
      }

      updatingText = false;
   }

   @Override
   public final void onAlphaChanged(int alpha) {
      float hsv[] = new float[3];
      Color.colorToHSV(pendingColor, hsv);

      // Keeps hue, saturation and value and swaps only the alpha; the hex box still refreshes
      // because skipTextBox is false.
      int newColor = Color.HSVToColor(alpha, hsv);
      updateColor(newColor, true, true, false);
   }

   @Override
   public final void onHueChanged(float hue) {
      float hsv[] = new float[3];
      Color.colorToHSV(pendingColor, hsv);

      hsv[0] = hue;

      int newColor = Color.HSVToColor(Color.alpha(pendingColor), hsv);
      updateColor(newColor, true, true, false);
      // updateColor skipped the square, so only its hue is changed here, keeping the chosen
      // saturation and value.
      colorValueView.setHue(hue);
   }

   @Override
   public final void onSaturationValueChanged(float s, float v) {
      float hsv[] = new float[3];
      Color.colorToHSV(pendingColor, hsv);

      // Hue comes from the slider rather than from pendingColor, because converting a gray, white
      // or black color back to HSV yields hue 0 and would lose the chosen hue.
      hsv[0] = hueSelector.getHue();
      hsv[1] = s;
      hsv[2] = v;

      int newColor = Color.HSVToColor(Color.alpha(pendingColor), hsv);
      updateColor(newColor, true, true, false);
   }

   @Override
   public void afterTextChanged(Editable s) {

      if(updatingText) {
         return;
      }

      String value = s.toString();

      try {
         // Text such as '#ff00ff' or 'ff00ff' parses as opaque magenta; a partial entry such as
         // 'ff00' throws, and the whole text stays marked red until it parses.
         int newColor = parseColor(value);

         updateColor(newColor, false, false, true);

         // Clears the error mark once the text is valid; removing a span that is not attached does
         // nothing.
         s.removeSpan(errorSpan);
      } catch(NumberFormatException e) {
         s.setSpan(errorSpan, 0, value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      }
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {}

   @Override
   public void onClick(View v) {
      // Handles only the OK button and only while the dialog is showing; the color is committed
      // before the dialog is dismissed.
      if(v.getId() == R.id.ok_button) {
         Dialog pd = getDialog();
         if(pd != null && pd.isShowing()) {
            onDialogClosed(true);
            pd.dismiss();
         }
      }
   }

   /**
    * Commits the picked color as the OK button does and closes the dialog.
    */
   protected final void commitColor() {
      Dialog pd = getDialog();
      if(pd != null && pd.isShowing()) {
         onDialogClosed(true);
         pd.dismiss();
      }
   }

   /*
    * Hex string of the color, two digits per channel; the alpha channel is only included when enabled
    */
   private static String formatColor(int color, boolean alpha) {
      // Each channel is padded to two hex digits: 0x0A00FF10 gives '0a00ff10', or '00ff10' without
      // alpha. The output is lowercase, which parseColor also accepts.
      String alphaStr = Integer.toHexString(Color.alpha(color));
      String redStr = Integer.toHexString(Color.red(color));
      String greenStr = Integer.toHexString(Color.green(color));
      String blueStr = Integer.toHexString(Color.blue(color));

      // Up to 2 characters in length
      if(alphaStr.length() == 1) {
         alphaStr = "0" + alphaStr;
      }
      if(redStr.length() == 1) {
         redStr = "0" + redStr;
      }
      if(greenStr.length() == 1) {
         greenStr = "0" + greenStr;
      }
      if(blueStr.length() == 1) {
         blueStr = "0" + blueStr;
      }

      StringBuilder sb = new StringBuilder();
      if(alpha) {
         sb.append(alphaStr);
      }
      sb.append(redStr).append(greenStr).append(blueStr);

      return sb.toString();
   }

   @Override
   public final void restoreValue(SharedPreferences s) {
      // A missing key reads as 0, transparent black, which becomes opaque black when alpha is
      // disabled.
      setColor(s.getInt(getKey(), 0));
   }
}
