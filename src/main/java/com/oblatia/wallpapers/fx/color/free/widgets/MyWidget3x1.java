/*
 * Concrete subclass of Widget3x1 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget3x1;

public class MyWidget3x1 extends Widget3x1 {

}
