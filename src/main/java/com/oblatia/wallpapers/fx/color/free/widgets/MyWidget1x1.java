/*
 * Concrete subclass of Widget1x1 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget1x1;

public class MyWidget1x1 extends Widget1x1 {

}
