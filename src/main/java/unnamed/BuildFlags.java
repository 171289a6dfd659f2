package unnamed;

import com.pelmetix.lib.utils.ApiLevel;

/**
 * ApiLevel under another name.
 */
public final class BuildFlags extends ApiLevel {

	/**
	 * The private constructor means no instances can be made.
	 */
	private BuildFlags() {
	}

}
