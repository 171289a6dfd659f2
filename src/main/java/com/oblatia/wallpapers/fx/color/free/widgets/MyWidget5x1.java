/*
 * Concrete subclass of Widget5x1 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget5x1;

public class MyWidget5x1 extends Widget5x1 {

}
