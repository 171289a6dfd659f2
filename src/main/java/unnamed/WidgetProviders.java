/*
 * Fixed table of the app's widget receivers, each wrapped as a WidgetProvider whose ComponentName
 * joins this app's package with the receiver's class name. Array order follows the declarations,
 * from MyWidget1x1 to MyWidget5x3; the private constructor keeps the class from being
 * instantiated.
 */
package unnamed;

import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget1x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget2x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget3x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget3x2;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x2;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget4x3;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget5x1;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget5x2;
import com.oblatia.wallpapers.fx.color.free.widgets.MyWidget5x3;

/**
 * The widget receivers declared in the manifest.
 */
public final class WidgetProviders {

    /**
     * Built once when the class is first used, and App.getPackageName is read then, so App must
     * already be able to answer at that point.
     */
    public static final WidgetProvider[] ALL = {
            new WidgetProvider(MyWidget1x1.class),
            new WidgetProvider(MyWidget2x1.class),
            new WidgetProvider(MyWidget3x1.class),
            new WidgetProvider(MyWidget3x2.class),
            new WidgetProvider(MyWidget4x1.class),
            new WidgetProvider(MyWidget4x2.class),
            new WidgetProvider(MyWidget4x3.class),
            new WidgetProvider(MyWidget5x1.class),
            new WidgetProvider(MyWidget5x2.class),
            new WidgetProvider(MyWidget5x3.class),
    };

    private WidgetProviders() {
    }
}
