/*
 * Stores a vibration setting and carries it through Android parcels as one text value. Both
 * constructors go through parse, which resets every field before reading the text. Text that parse
 * does not recognise is kept in rawValue. writeToParcel writes formatValue's output, and the
 * parcel constructor parses it back. As a result, vibrate, intensity, wait and repeat survive a
 * round trip, but rawValue and style are not written.
 */
package tiny.lib.misc.preference;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VibrateType implements Parcelable {
	public boolean vibrate;
	public VibrateStyle style;
	public int repeat;
	public int intensity;
	public int wait;
	public String rawValue;
	public static final Parcelable.Creator CREATOR = new VibrateTypeCreator();
	/**
	 * The whole string must match, and the first group is a single digit, so "12 v1 w1 r1" is
	 * rejected and ends up in rawValue.
	 */
	static Pattern formatRegex = Pattern
			.compile("(\\d)\\s*v(\\d+)\\s*w(\\d+)\\s*r(\\d+)");

	public VibrateType(Parcel parcel) {
		parse(parcel.readString());
	}

	public VibrateType() {
		parse(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(formatValue());
	}

	/**
	 * Writes the fields in the order the regex reads them back; for example, "2-med" parses and
	 * then formats as "1 v80 w240 r2".
	 */
	private String formatValue() {
		return String.format("%d v%d w%d r%d", Integer.valueOf(vibrate ? 1 : 0),
				Integer.valueOf(intensity), Integer.valueOf(wait),
				Integer.valueOf(repeat));
	}

	@Override
	public String toString() {
		return "vibrate{" + formatValue() + "}";
	}

	/*
	 * Accepts presets such as "2-med" or the "1 v100 w100 r0" form; any other
	 * non-empty value is kept in rawValue.
	 */
	private void parse(String value) {
		boolean matched = false;
		// These defaults hold for null or empty input and also stay in place for unrecognised
		// text: vibrate off, intensity 100, wait 100, repeat 0.
		vibrate = false;
		style = VibrateStyle.Simple;
		repeat = 0;
		intensity = 100;
		wait = 100;
		rawValue = null;
		if (value != null && value.length() != 0) {
			int count;
			// Only the counts 1 to 3 form presets; a count of 0 means there is no prefix, and the
			// value falls through to the regex.
			if (value.startsWith("1-")) {
				count = 1;
			} else if (value.startsWith("2-")) {
				count = 2;
			} else if (value.startsWith("3-")) {
				count = 3;
			} else {
				count = 0;
			}
			boolean presetParsed;
			if (count == 0) {
				presetParsed = false;
			} else {
				String level = value.substring(2);
				int strength;
				if (level.equals("low")) {
					strength = 40;
				} else if (level.equals("med")) {
					strength = 80;
				} else if (level.equals("high")) {
					strength = 180;
				} else {
					strength = 0;
				}
				// An unknown level such as "2-max" also falls through to the regex and, if that
				// fails too, to rawValue.
				if (strength == 0) {
					presetParsed = false;
				} else {
					vibrate = true;
					style = VibrateStyle.Simple;
					repeat = count;
					intensity = strength;
					wait = 240;
					presetParsed = true;
				}
			}
			if (!presetParsed) {
				Matcher matcher = formatRegex.matcher(value);
				if (matcher.matches()) {
					style = VibrateStyle.Simple;
					// Integer.parseInt throws NumberFormatException for digit runs beyond int
					// range, so very long numbers make parse throw.
					vibrate = Integer.parseInt(matcher.group(1)) != 0;
					intensity = Integer.parseInt(matcher.group(2));
					wait = Integer.parseInt(matcher.group(3));
					repeat = Integer.parseInt(matcher.group(4));
					matched = true;
				}
				if (!matched) {
					rawValue = value;
				}
			}
		}
	}
}
