package com.pelmetix.lib.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.StringUtils;

import unnamed.LayoutParamsBuilder;
import unnamed.RelativeLayoutBuilder;

import com.pelmetix.lib.utils.AttributeReader;

/**
 * <p>
 * Slider preferences allows to set integer value using slider gesture. You can set min/max value to control.
 * Displayed value can have a prefix (%, $, etc) and a suffix (sec, m, etc), set via xml attributes.
 * </p>
 */
public class InlineSliderPreference extends Preference
		implements SeekBar.OnSeekBarChangeListener, ValueRestorer {

	// minimum slider value. default is 0.
	private int minValue;
	// max slider value. default is 0.
	private int maxValue;
	// slider value
	private int value;
	// indication of slider tracking - value is applied when tracking stops
	private boolean tracking;
	// prefix for displayed value. empty by default.
	private String prefix;
	// postfix (suffix) for displayed value. empty by default.
	private String suffix;
	// format of number to display.
	private String format;
	// scaling factor applied to displayed value
	private float displayMultiplier = 1;
	// force plus sign for positive values
	private boolean forcePlus;
	// do scaling on display
	private boolean displayScaled;

	/**
	 * Ctor.
	 *
	 * @param context context
	 */
	public InlineSliderPreference(Context context) {
		super(context);
		initAttributes(context, null);
	}

	/**
	 * Ctor, that extracts default value from xml.
	 *
	 * @param context context
	 * @param attrs   attrs
	 */
	public InlineSliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Ctor, that provides styled default values (can be used with defStyleRes or R.style definitions), also allows to define defaultValue using xml.
	 *
	 * @param context  context
	 * @param attrs    attrs
	 * @param defStyle style resource
	 */
	public InlineSliderPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			AttributeReader data = AttributeReader.from(context, attrs);
			// read min value
			minValue = data.getInt("minValue", minValue);
			// Bounds default to 0 when absent, so without them every value clamps to 0.
			maxValue = data.getInt("maxValue", maxValue);
			prefix = data.getString("prefix");
			suffix = data.getString("suffix");
			forcePlus = data.getBoolean("forcePlus");

			float multiplier = data.getFloat("displayMultiplier");
			int decimalPoints = data.getInt("decimalPoints", 0);
			displayMultiplier = multiplier;
			// Scaled display is on only when the multiplier differs from 1 by more than 0.00001;
			// format is set only then and used only then.
			displayScaled = Math.abs(multiplier - 1f) > 0.00001;
			if (displayScaled) {
				format = "%." + decimalPoints + "f";
			}
			notifyChanged();
		}
		prefix = StringUtils.nullToEmpty(prefix);
		suffix = StringUtils.nullToEmpty(suffix);
	}

	/**
	 * Adds value text and slider next to the preference title.
	 *
	 * @param parent parent view
	 * @return created view
	 */
	@Override
	protected View onCreateView(ViewGroup parent) {
		View result = super.onCreateView(parent);
		TextView textView = (TextView) result.findViewById(android.R.id.title);
		// Value text and slider are placed with RelativeLayout rules next to the title, so any
		// other parent fails early.
		if (textView.getParent().getClass() != RelativeLayout.class) {
			throw new RuntimeException("Summary not inside of RelativeLayout");
		}
		RelativeLayout parentView = (RelativeLayout) textView.getParent();

		Context context = parent.getContext();

		// child view(s) for preference
		TextView valueView = new TextView(context);
		valueView.setId(android.R.id.text2);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
		valueView.setTextColor(valueView.getTextColors());
		// Placeholder text; onBindView replaces it with the formatted value.
		valueView.setText("100%");
		valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Fixed 64sp width keeps the slider width stable as the value text changes.
		int valueWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 64, App.getResources().getDisplayMetrics());
		valueView.setMinWidth(valueWidth);
		valueView.setMaxWidth(valueWidth);
		valueView.setMaxLines(1);
		RelativeLayoutBuilder builder = LayoutParamsBuilder.relativeOf(valueWidth, LayoutParamsBuilder.FILL_PARENT);
		builder.withRuleValue(RelativeLayout.BELOW, android.R.id.title);
		builder.withRuleValue(RelativeLayout.ALIGN_BOTTOM, android.R.id.text1);
		builder.withRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parentView.addView(valueView, builder.getLayoutParams());
		// progress view
		SeekBar seekBar = new SeekBar(context);
		seekBar.setId(android.R.id.text1);
		builder = LayoutParamsBuilder.relativeOf(LayoutParamsBuilder.WRAP_CONTENT, LayoutParamsBuilder.WRAP_CONTENT);
		builder.withRuleValue(RelativeLayout.BELOW, android.R.id.title);
		builder.withRuleValue(RelativeLayout.ALIGN_LEFT, android.R.id.title);
		builder.withRuleValue(RelativeLayout.LEFT_OF, android.R.id.text2);
		builder.setMargins(0, 4, 4, 4);
		parentView.addView(seekBar, builder.getLayoutParams());
		return result;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.text1);
		seekBar.setOnSeekBarChangeListener(this);
		// Seek bar works in offsets from minValue. Example: range 10..50 gives max 40, and value
		// 25 shows progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);
		seekBar.setEnabled(isEnabled());
		TextView widget = (TextView) view.findViewById(android.R.id.text2);
		seekBar.setTag(widget);
		widget.setText(formatValue(value));
	}

	// return slider value as string, displayed on pane
	protected String formatValue(int value) {
		String result;
		if (displayScaled) {
			result = prefix + String.format(format, value * displayMultiplier);
		} else {
			result = prefix + Integer.toString(value);
		}
		// Plus is added before the prefix, so zero also gets it: prefix "$" and value 5 give
		// "+$5".
		if (forcePlus && value >= 0) {
			result = "+" + result;
		}
		return result + suffix;
	}

	@Override
	public CharSequence getSummary() {
		// we don't wont this here.
		return null;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Persisted read falls back to the current field value; setValue clamps the result to the
		// range.
		setValue(restoreValue ? getPersistedInt(value) : (Integer) defaultValue, true);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	private void setValue(int value, boolean notifyChanged) {
		if (value < minValue) {
			value = minValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}

		// Unchanged value is neither persisted nor notified, including when clamping leaves it
		// equal.
		if (value != this.value) {
			this.value = value;
			persistInt(this.value);
			if (notifyChanged) {
				notifyChanged();
			}
		}
	}

	// called on change of seek bar position, callback call is possible here if onChanged didn't fire.
	private void applyProgress(SeekBar seekBar) {
		int newValue = seekBar.getProgress() + minValue;
		if (newValue != value) {
			// Listener refusal puts the slider back on the stored value.
			if (callChangeListener(newValue)) {
				setValue(newValue, false);
			} else {
				// rollback slider on refuse
				seekBar.setProgress(value - minValue);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		TextView widget = (TextView) seekBar.getTag();
		if (widget != null) {
			widget.setText(formatValue(minValue + progress));
		}
		// While dragging only the text updates; the value is applied when tracking stops. Non-drag
		// user changes apply at once.
		if (fromUser && !tracking) {
			applyProgress(seekBar);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		// Applied only when the final position differs from the stored value.
		if (seekBar.getProgress() + minValue != value) {
			applyProgress(seekBar);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		Parcelable result = superState;

		// SeekBar position (value)
		if (!isPersistent()) {
			final InlineSliderPreference.SavedState myState
					= new InlineSliderPreference.SavedState(superState);
			myState.value = value;
			myState.maxValue = maxValue;
			myState.minValue = minValue;
			result = myState;
		}
		return result;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Exact class check: any other state goes to the base class untouched.
		if (!state.getClass().equals(InlineSliderPreference.SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
		} else {
			InlineSliderPreference.SavedState myState = (InlineSliderPreference.SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());

			value = myState.value;
			maxValue = myState.maxValue;
			minValue = myState.minValue;
			notifyChanged();
		}
	}

	public final int getSliderValue() {
		return value;
	}

	/**
	 * Sets the value (clamped to the range) and shows it.
	 */
	public final void setSliderValue(int value) {
		setValue(value, true);
	}

	// Preference pane support
	@Override
	public final void restoreValue(SharedPreferences pane) {
		// Missing key reads 0, which setValue then clamps to the range.
		setValue(pane.getInt(getKey(), 0), true);
	}

	static class SavedState extends BaseSavedState {

		public static final Parcelable.Creator CREATOR = new InlineSliderStateCreator();
		// slider min value
		int minValue;
		// slider max value
		int maxValue;
		// slider value
		int value;

		public SavedState(Parcel source) {
			super(source);
			// Read order must match writeToParcel: value, maxValue, minValue.
			value = source.readInt();
			maxValue = source.readInt();
			minValue = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
			dest.writeInt(maxValue);
			dest.writeInt(minValue);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}
	}
}
