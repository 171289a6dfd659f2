/*
 * Concrete subclass of Widget5x3 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget5x3;

public class MyWidget5x3 extends Widget5x3 {

}
