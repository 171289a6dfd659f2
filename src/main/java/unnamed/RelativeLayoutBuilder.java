package unnamed;

import android.widget.RelativeLayout;

/**
 * Builds RelativeLayout.LayoutParams; rule ids and anchor values are those of RelativeLayout.
 */
public final class RelativeLayoutBuilder
  extends MarginLayoutBuilder
{
  public RelativeLayoutBuilder(int width, int height)
  {
    super(new RelativeLayout.LayoutParams(width, height));     
  }
  
  
  /**
   * Add rule for the relative layout
   * @param rule rule
   * @return this
   */
  public final RelativeLayoutBuilder withRule(int rule)
  {
    ((RelativeLayout.LayoutParams)getLayoutParams()).addRule(rule);
    return this;
  }
  
  /**
   * Add rule for the relative layout
   * @param rule rule
   * @param value rule subject
   * @return this
   */
  public final RelativeLayoutBuilder withRuleValue(int rule, int value)
  {
    ((RelativeLayout.LayoutParams)getLayoutParams()).addRule(rule, value);
    return this;
  }
  
}
