/*
 * Concrete subclass of Widget3x2 that adds nothing and inherits everything.
 */
package com.oblatia.wallpapers.fx.color.free.widgets;

import com.oblatia.wallpapers.fx.color.appwidget.Widget3x2;

public class MyWidget3x2 extends Widget3x2 {

}
