package unnamed;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

/**
 * One choice of the tap-action app list: the intent it launches and its title; the activity and
 * icon are filled in when the list is loaded.
 */
public final class AppEntry {

    public final Intent intent;
    public final String title;
    /**
     * These stay null until the list is loaded.
     */
    public ActivityInfo activityInfo;
    public Drawable icon;

    public AppEntry(Intent launchIntent, String title) {
        this.intent = launchIntent;
        this.title = title;
    }
}
