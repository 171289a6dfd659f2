// Stand-in for the ad network's banner and interstitial helper: no network, shows no ad, runs the
// deferred actions at once.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class AdHelper {

	public AdHelper(View menuOverflow, Activity activity) {
	}

	public AdHelper setAdUnits(int bannerIdRes, int interstitialIdRes) {
		return this;
	}

	public void attach(ViewGroup container) {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	public void loadBanner() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void runAfterInterstitial(Runnable action) {
		if (action != null) {
			action.run();
		}
	}

	public static boolean shouldShowInterstitial(Intent intent) {
		return false;
	}
}
