package unnamed;

import android.content.ComponentName;

import tiny.lib.misc.App;

/**
 * One registered widget receiver of this app.
 */
public final class WidgetProvider {

    public final ComponentName component;

    public WidgetProvider(Class<?> receiverClass) {
        // Always in this app's package, under the receiver's class name.
        component = new ComponentName(App.getPackageName(), receiverClass.getName());
    }
}
