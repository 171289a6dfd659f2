/*
 * Concrete subclass of Widget4x2 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget4x2;

public class MyWidget4x2 extends Widget4x2 {

}
