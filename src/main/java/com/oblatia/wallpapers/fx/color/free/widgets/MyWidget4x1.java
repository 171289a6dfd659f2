/*
 * Concrete subclass of Widget4x1 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget4x1;

public class MyWidget4x1 extends Widget4x1 {

}
