/*
 * Concrete subclass of Widget4x3 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget4x3;

public class MyWidget4x3 extends Widget4x3 {

}
