/*
 * Builder for FrameLayout parameters. centerVertical sets vertical-center gravity on the wrapped
 * params and returns this builder, so calls can be chained.
 */
package unnamed;

import android.view.Gravity;
import android.widget.FrameLayout;

public final class FrameLayoutBuilder
  extends MarginLayoutBuilder
{
  public FrameLayoutBuilder(int width, int height)
  {
    super(new FrameLayout.LayoutParams(width, height));     
  }
  
  /**
   * Center vertically.
   * @return this
   */
  public final FrameLayoutBuilder centerVertical()
  {
    ((FrameLayout.LayoutParams)getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
    return this;
  }
}
