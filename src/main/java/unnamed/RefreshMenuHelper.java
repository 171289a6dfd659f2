package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.oblatia.wallpapers.fx.color.free.R;

/**
 * Keeps the refresh action of an activity's pages: which page shows it, and the spinning icon
 * while a refresh runs.
 */
public final class RefreshMenuHelper {

	/** When set, the pages' visibility changes are not followed. */
	public boolean inactive;
	/**
	 * Used when a callback passes no activity.
	 */
	private final Activity activity;
	private Fragment shown;

	public RefreshMenuHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The helper of the activity, or null (no activity, or one without helper).
	 */
	public static RefreshMenuHelper get(Activity activity) {
		// A null activity fails instanceof, so the result is null.
		return activity instanceof HelperHolder ? ((HelperHolder) activity).getActivityHelper() : null;
	}

	private static void rebuildMenu(Activity activity) {
		// Checked first because a FragmentActivity is also an Activity and needs the support call.
		if (activity instanceof FragmentActivity) {
			((FragmentActivity) activity).supportInvalidateOptionsMenu();
		} else if (activity != null) {
			activity.invalidateOptionsMenu();
		}
	}

	public void onShown(Activity a, Fragment fragment) {
		// The last page shown takes the action.
		shown = fragment;
		rebuildMenu(a != null ? a : activity);
	}

	public void onHidden(Activity a, Fragment fragment, Object reason) {
		// Cleared only if this page still holds it, so hiding an older page doesn't take it from a
		// newer one.
		if (shown == fragment) {
			shown = null;
		}
		rebuildMenu(a != null ? a : activity);
	}

	/**
	 * The refresh action is shown for the page in front only.
	 */
	public static void prepareMenu(Activity activity, Fragment fragment, Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_refresh);
		if (item == null) {
			return;
		}
		RefreshMenuHelper helper = get(activity);
		// Visible when no helper, an inactive helper, no page in front, or this page is the one in
		// front.
		boolean visible = helper == null || helper.inactive || helper.shown == null || helper.shown == fragment;
		item.setVisible(visible);
	}

	/**
	 * Spins the item's icon; false when there is no item to spin.
	 */
	public static boolean startAnimation(final Activity activity, final MenuItem item, final int animRes) {
		if (activity == null || item == null) {
			return false;
		}
		// Posted to the UI thread, so true means scheduled, not already spinning.
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An action view already set means a spin is running, so no second spinner is
				// made.
				if (item.getActionView() != null) {
					return;
				}
				ImageView spinner = new ImageView(activity);
				spinner.setImageDrawable(item.getIcon());
				int pad = UiUtils.dp(8);
				spinner.setPadding(pad, 0, pad, 0);
				item.setActionView(spinner);
				spinner.startAnimation(AnimationUtils.loadAnimation(activity, animRes));
			}
		});
		return true;
	}

	public static void stopAnimation(final MenuItem item) {
		if (item == null) {
			return;
		}
		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (item.getActionView() != null) {
					// The animation is stopped before the action view is removed, which brings
					// back the plain icon.
					item.getActionView().clearAnimation();
					item.setActionView(null);
				}
			}
		});
	}
}
