/*
 * Builder for LinearLayout parameters with chainable setters: centerVertical sets vertical-center
 * gravity and weighted sets a weight of 1 on the wrapped params, each returning this builder.
 */
package unnamed;

import android.view.Gravity;
import android.widget.LinearLayout;

public final class LinearLayoutBuilder
  extends MarginLayoutBuilder
{
  public LinearLayoutBuilder(int width, int height)
  {
    super(new LinearLayout.LayoutParams(width, height));     
  }
  
  /**
   * Center vertically.
   * @return this
   */
  public final LinearLayoutBuilder centerVertical()
  {
    ((LinearLayout.LayoutParams)getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
    return this;
  }
  
  /**
   * Set weight to 1.
   * @return this
   */
  public final LinearLayoutBuilder weighted()
  {
    ((LinearLayout.LayoutParams)getLayoutParams()).weight = 1;
    return this;
  }
}
