package unnamed;

import android.view.ViewGroup;

/**
 * Adds margin setters; the wrapped params must be MarginLayoutParams, which the constructor type
 * enforces.
 */
public abstract class MarginLayoutBuilder
  extends LayoutParamsBuilder
{
  /**
   * Value in the raw units of rightMargin, applied with no density scaling.
   */
  private static final int DEFAULT_RIGHT_MARGIN = 24; 
  
  public MarginLayoutBuilder(ViewGroup.MarginLayoutParams layoutParams)
  {
    super(layoutParams);
  }
  
  /**
   * Set margins.
   * @param left left margin 
   * @param top top margin 
   * @param right right margin
   * @param bottom bottom margin
   * @return this
   */
  public final LayoutParamsBuilder setMargins(int left, int top, int right, int bottom)
  {
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).leftMargin   = left;
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin    = top;
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin  = right;
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).bottomMargin = bottom;    
    
    return this;
  }
  
  /**
   * Set right margin to 24.
   * @return this
   */
  public final LayoutParamsBuilder withDefaultRightMargin()
  {
    ((ViewGroup.MarginLayoutParams)getLayoutParams()).rightMargin = DEFAULT_RIGHT_MARGIN;
    return this;
  }
}
