/*
 * A single shared provider whose defaultParams returns a new FrameLayout.LayoutParams,
 * WRAP_CONTENT both ways, on every call, so a caller may change the params it receives.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout parameters for cells added in code.
 */
public final class LayoutParamsProvider {
	private static final LayoutParamsProvider INSTANCE = new LayoutParamsProvider();

	public static LayoutParamsProvider getInstance() {
		return INSTANCE;
	}

	public FrameLayout.LayoutParams defaultParams() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
