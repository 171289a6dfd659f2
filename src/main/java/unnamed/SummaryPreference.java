package unnamed;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.EnumPreference;

/**
 * An int choice preference whose summary is built from the chosen name; subclasses add to it by
 * overriding buildSummary. The summary written in XML is kept as the fallback.
 */
public class SummaryPreference extends EnumPreference {

	private final CharSequence defaultSummary;

	public SummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Taken once at construction. The field is final, so the summaries built later never
		// overwrite it.
		defaultSummary = getOwnSummary();
	}

	/**
	 * The name of the chosen value, or the given default when there is none.
	 */
	protected String buildSummary(String key, String defaultSummary) {
		CharSequence name = getValueName();
		return name != null ? name.toString() : defaultSummary;
	}

	protected void updateSummary() {
		// A preference with no XML summary passes null as the fallback.
		setSummary(buildSummary(getKey(), defaultSummary == null ? null : defaultSummary.toString()));
	}

	@Override
	public void setValue(int value) {
		super.setValue(value);
		// The summary follows every value change, including changes made through this method by
		// subclasses.
		updateSummary();
	}
}
