package com.oblatia.wallpapers.fx.color.free.widgets;

import unnamed.Widget5x2;

/**
 * Empty subclass that only gives Widget5x2 a name inside this package.
 */
public class MyWidget5x2 extends Widget5x2 {

}
