/*
 * Integer preference edited in a dialog that holds a seek bar and a numeric text field kept in
 * step with each other. The row shows the value between prefix and suffix labels. Range, labels,
 * reset visibility, a forced plus sign and an optional display multiplier are read from XML
 * attributes at construction. Seek bar drags rewrite the text. Typed text is parsed, clamped into
 * the range and pushed to the seek bar, and it turns red when it was out of range or could not be
 * parsed. On a positive close, the seek bar's value is offered to the change listener and then
 * stored and persisted. The host is notified while the dialog is showing.
 */
package com.pelmetix.lib.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmetix.lib.controls.SeekBarScale;
import com.pelmetix.lib.controls.SmartSeekBar;
import com.pelmetix.lib.utils.AttributeReader;

import tiny.lib.misc.AppHelper;
import tiny.lib.misc.utils.ResourceUtils;

import unnamed.LayoutParamsBuilder;
import unnamed.LinearLayoutBuilder;

public class SliderPreference extends DialogPreference implements TextWatcher, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ValueRestorer {

    /**
     * The row labels stay null until onCreateView runs, and the dialog labels until
     * onCreateDialogView runs; updateLabels and onBindDialogView check for this.
     */
    private TextView valueView, prefixView, suffixView, dialogPrefixView, dialogSuffixView;
    EditText editText;
    private SmartSeekBar seekBar;
    /**
     * Applied to the seek bar on every dialog bind. Nothing in this class changes it from Linear.
     */
    private SeekBarScale sliderStyle = SeekBarScale.Linear;
    /**
     * The range defaults to 0..20 with step 1. Attributes can override min and max, but step is
     * never read from them.
     */
    private int minValue = 0, maxValue = 20, value, step = 1;
    private String prefix, suffix;

    /**
     * Built only when a multiplier is in use. For example, decimalPoints 2 gives "%.2f".
     */
    private String format;
    /**
     * ignoreTextChange skips validation while a seek bar drag writes the text. invalidInput
     * records that red is showing, so the normal colours are saved only once.
     */
    private boolean hideReset, forcePlus, invalidInput, hasMultiplier, ignoreTextChange;
    /**
     * Null means no default is known, and the reset button then does nothing.
     */
    private Integer defaultValue;
    private ColorStateList normalTextColors;
    private PreferenceManagerHelper dialogHelper;
    /**
     * Factor from the stored integer to the displayed number. For example, 0.5 with one decimal
     * point shows a stored 7 as "3.5".
     */
    private float displayMultiplier;

    public SliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public SliderPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is kept so reset can return to it.
        defaultValue = a.getInt(index, 0);
        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // A missing default is treated as 0.
        if (defaultValue == null)
            defaultValue = 0;
        // When restoring, the persisted int wins and the default is only the fallback. Otherwise
        // the default is used as it is, without being persisted.
        value = restoreValue ? getPersistedInt((Integer) defaultValue) : (Integer) defaultValue;
    }

    /**
     * Runs after the base constructor, which may already have set defaultValue through
     * onGetDefaultValue. Because that field has no initializer, the earlier value survives and
     * becomes the fallback for the custom defaultValue attribute.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {

        // Get supplied default value first
        int attrDefValue = defaultValue == null ? 0 : defaultValue;

        // Load custom attributes
        if (attrs != null) {
            AttributeReader arr = AttributeReader.from(context, attrs);
            defaultValue = arr.getInt("defaultValue", attrDefValue);
            minValue = arr.getInt("minValue", minValue);
            maxValue = arr.getInt("maxValue", maxValue);
            prefix = arr.getString("prefix");
            suffix = arr.getString("suffix");
            hideReset = arr.getBoolean("hideReset");
            forcePlus = arr.getBoolean("forcePlus");
            displayMultiplier = arr.getFloat("displayMultiplier");
            int decimalPoints = arr.getInt("decimalPoints", 0);
            // A multiplier within 0.00001 of 1 counts as none, so the value is shown and parsed as
            // a plain integer.
            hasMultiplier = Math.abs(displayMultiplier - 1.0f) > 0.00001;
            if (hasMultiplier) {
                format = "%." + decimalPoints + "f";
            }
            updateLabels();
        }
    }

    public final int getValue() {
        return value;
    }

    /**
     * The value is not clamped to the range. It is persisted only when shouldPersist allows, and
     * the row is then refreshed.
     */
    public final void setValue(int value) {
        this.value = value;
        if (shouldPersist())
            persistInt(value);
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base row is reused, and its widget frame's content is replaced by the prefix, value
        // and suffix labels.
        View result = super.onCreateView(parent);

        // Find widget frame
        ViewGroup widgetFrame = (ViewGroup) result.findViewById(android.R.id.widget_frame);

        // Get context
        Context context = getContext();

        // Create layout
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(LayoutParamsBuilder.matchLinear().complete());
        layout.setPadding(5, 5, 5, 5);

        // Set min size
        layout.setMinimumWidth(64);

        // Parameters
        LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Create labels
        prefixView = new TextView(context);
        prefixView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        valueView = new TextView(context);
        valueView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        suffixView = new TextView(context);
        suffixView.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        // Add labels
        layout.addView(prefixView, flp);
        layout.addView(valueView, flp);
        layout.addView(suffixView, flp);

        // Attach layout
        widgetFrame.removeAllViews();
        widgetFrame.addView(layout);

        updateLabels();
        // The frame is forced visible because the base row can hide it when no widget layout
        // resource is set.
        widgetFrame.setVisibility(View.VISIBLE);
        return result;
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();

        // Create main container
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(LayoutParamsBuilder.linearOf(LayoutParamsBuilder.MATCH_PARENT,
                LayoutParamsBuilder.WRAP_CONTENT).complete());
        mainLayout.setPadding(10, 5, 10, 5);

        // Create fixed dialog header
        LinearLayout dlgHeader = new LinearLayout(context);
        dlgHeader.setOrientation(LinearLayout.HORIZONTAL);
        dlgHeader.setGravity(Gravity.CENTER_VERTICAL);
        dlgHeader.setPadding(0, 0, 0, 5);

        // Create dialog components
        Button resetButton = new Button(context);
        resetButton.setText(ResourceUtils.getOrCacheString(context, "reset", "Reset"));
        resetButton.setOnClickListener(this);
        if (hideReset)
            resetButton.setVisibility(View.GONE);

        dialogPrefixView = new TextView(context);
        dialogPrefixView.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        editText = new EditText(context);

        // Apply medium text appearance but keep the original text colors
        Context appearanceContext = context == null ? editText.getContext() : context;
        ColorStateList textColors = editText.getTextColors();
        ColorStateList hintTextColors = editText.getHintTextColors();
        editText.setTextAppearance(appearanceContext, android.R.style.TextAppearance_Medium);
        editText.setTextColor(textColors);
        editText.setHintTextColor(hintTextColors);

        // Every text change is validated in onTextChanged, including the text set during
        // onBindDialogView.
        editText.addTextChangedListener(this);
        editText.setMinimumWidth(64);
        // The signed flag is only allowed when the range can go below zero, the decimal flag when
        // typed text is in display units.
        int inputType = (minValue < 0 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                : InputType.TYPE_CLASS_NUMBER) | (hasMultiplier ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
        editText.setRawInputType(inputType);

        dialogSuffixView = new TextView(context);
        dialogSuffixView.setTextAppearance(context, android.R.style.TextAppearance_Medium);

        // Add components
        dlgHeader.addView(resetButton, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The empty image view with weight 1 takes up the spare width, so the reset button sits at
        // the left and the value fields at the right.
        dlgHeader.addView(new ImageView(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        dlgHeader.addView(dialogPrefixView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dlgHeader.addView(editText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dlgHeader.addView(dialogSuffixView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Add dialog header to layout
        LinearLayoutBuilder linearParams = LayoutParamsBuilder.linearOf(LayoutParamsBuilder.MATCH_PARENT,
                LayoutParamsBuilder.WRAP_CONTENT);
        mainLayout.addView(dlgHeader, linearParams.complete());

        // Create and add seekbar
        seekBar = new SmartSeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        linearParams.setMargins(0, 10, 0, 10);
        mainLayout.addView(seekBar, linearParams.complete());
        return mainLayout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateLabels();
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Range, step and scale are reapplied on every bind, before the value is set.
        seekBar.setMaxValue(maxValue);
        seekBar.setMinValue(minValue);
        seekBar.setStep(step);
        seekBar.setScale(sliderStyle);
        // Setting the text runs validation, which already moves the seek bar. The seek bar is then
        // set to the stored value directly.
        if (dialogPrefixView != null) {
            dialogPrefixView.setText(prefix);
            dialogSuffixView.setText(suffix);
            editText.setText(getDisplayText());
            seekBar.setValue(value);
        }
    }

    private String getDisplayText() {
        return formatValue(value);
    }

    private String formatValue(int value) {
        String result;
        if (hasMultiplier) {
            // A null locale means no localization, so the decimal separator is always a dot. For
            // example, 7 with multiplier 0.5 and "%.1f" gives "3.5".
            result = String.format(null, format, new Object[]{value * displayMultiplier});
        } else {
            result = Integer.toString(value);
        }
        // With forcePlus, zero and positive values get a plus sign. For example, 0 gives "+0" and
        // -3 stays "-3".
        return forcePlus && value >= 0 ? "+" + result : result;
    }

    private void updateLabels() {
        if (prefixView != null) {
            prefixView.setText(prefix);
            suffixView.setText(suffix);
            valueView.setText(getDisplayText());
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        AppHelper.post(new HideSoftInputTask(this));
    }

    @Override
    protected void showDialog(Bundle state) {
        // The helper is created on first show and then reused; onDialogClosed depends on it being
        // set by then.
        if (dialogHelper == null)
            dialogHelper = new PreferenceManagerHelper(getPreferenceManager());
        dialogHelper.notifyHost(true);
        super.showDialog(state);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The new value is read from the seek bar, not the text; typed text reaches the seek
            // bar through onTextChanged, already clamped.
            int newValue = seekBar.getValue();
            if (callChangeListener(newValue))
                setValue(newValue);
        } else
            super.onDialogClosed(positiveResult);
        // The host is told the dialog is gone whichever way it closed.
        dialogHelper.notifyHost(false);
    }

    @Override
    public void onClick(View v) {
        // Reset moves both widgets back to the default. The text change runs validation, so a
        // default outside the range turns the text red.
        if (defaultValue != null) {
            seekBar.setValue(defaultValue);
            editText.setText(formatValue(defaultValue));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags rewrite the text. The flag stops that write from being parsed again and
        // fed back into the seek bar.
        if (fromUser) {
            ignoreTextChange = true;
            editText.setText(formatValue(progress));
            ignoreTextChange = false;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // n/a
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // n/a
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // n/a
    }

    /**
     * Tries Float.parseFloat first and, if that fails, retries with commas turned into dots, so
     * "2,5" reads as 2.5. If both attempts fail, it throws a NumberFormatException naming the
     * text.
     */
    private static float parseDecimal(String value) {
        float result;
        try {
            result = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            try {
                value = value.replace(',', '.');
                result = Float.parseFloat(value);
            } catch (Exception ignored) {
                throw new NumberFormatException(value + " cannot be converted to float");
            }
        }
        return result;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validate edit text value
        if (!ignoreTextChange && s != null) {
            boolean invalid = false;
            try {
                String text = s.toString().trim();
                // A leading plus, as written by forcePlus, is removed before parsing.
                if (text.startsWith("+"))
                    text = text.substring(1);
                // With a multiplier, the typed display number is divided back and rounded to the
                // nearest stored int. For example, "3.5" with multiplier 0.5 gives 7. Empty or
                // non-numeric text throws and is marked invalid.
                int parsed = hasMultiplier ? Math.round(parseDecimal(text) / displayMultiplier) : Integer.parseInt(text);
                // Out-of-range input is still clamped and sent to the seek bar, but it is marked
                // invalid. For example, with range 0..20, typing 25 sets 20 and shows red.
                int fixed = parsed < minValue ? minValue : parsed;
                fixed = fixed > maxValue ? maxValue : fixed;
                seekBar.setValue(fixed);
                invalid = fixed != parsed;
            } catch (Exception e) {
                invalid = true;
            }
            if (invalid) {
                // The normal colours are saved only on entering the invalid state, so red never
                // overwrites them.
                if (!invalidInput)
                    normalTextColors = editText.getTextColors();
                editText.setTextColor(Color.RED);
                invalidInput = true;
            } else if (invalidInput) {
                editText.setTextColor(normalTextColors);
                invalidInput = false;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // n/a
    }

    @Override
    public final void restoreValue(SharedPreferences prefs) {
        // A missing key restores 0 rather than the default value, and setValue then persists it.
        setValue(prefs.getInt(getKey(), 0));
    }
}
