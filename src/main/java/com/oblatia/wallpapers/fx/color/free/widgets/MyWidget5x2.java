/*
 * Concrete subclass of Widget5x2 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget5x2;

public class MyWidget5x2 extends Widget5x2 {

}
