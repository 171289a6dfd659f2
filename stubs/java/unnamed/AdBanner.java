// Stand-in for the ad network's banner view: no network, its container stays empty.
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdBanner {

	public AdBanner(Activity activity, View anchor, Object listener) {
	}

	public AdBanner setBannerId(int bannerIdRes, int secondIdRes) {
		return this;
	}

	public AdBanner attachTo(ViewGroup container) {
		if (container != null) {
			container.setVisibility(View.GONE);
		}
		return this;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void refresh(boolean force) {
	}

	public void destroy() {
	}
}
