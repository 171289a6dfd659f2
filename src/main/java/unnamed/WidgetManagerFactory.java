package unnamed;

import android.content.ComponentName;

import com.oblatia.wallpapers.fx.color.appwidget.BaseWidgetProvider;

/**
 * Gives the provider object of a widget receiver, to ask it for the defaults of its size.
 */
public final class WidgetManagerFactory {

    private WidgetManagerFactory() {
    }

    public static BaseWidgetProvider forProvider(ComponentName provider) {
        try {
            // A new instance on each call, built with the no-arg constructor. Any failure,
            // including a class that is not a BaseWidgetProvider, becomes
            // IllegalArgumentException.
            return (BaseWidgetProvider) Class.forName(provider.getClassName()).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("not a widget provider: " + provider, e);
        }
    }
}
