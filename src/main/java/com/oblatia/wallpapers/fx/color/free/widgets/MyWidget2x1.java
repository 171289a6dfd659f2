/*
 * Concrete subclass of Widget2x1 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget2x1;

public class MyWidget2x1 extends Widget2x1 {

}
