package unnamed;

import android.view.ViewGroup;

/**
 * Layout params builder.
 */
public abstract class LayoutParamsBuilder
{  
  /**
   * Mutable statics copied from ViewGroup.LayoutParams; reassigning them changes every builder
   * made afterwards.
   */
  public static int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
  public static int FILL_PARENT  = ViewGroup.LayoutParams.FILL_PARENT;
  public static int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT; 
  
  private ViewGroup.LayoutParams layoutParams;
  
  /**
   * Build parameters for frame layout 
   */
  public static FrameLayoutBuilder frameOf(int width, int height)
  {
    return new FrameLayoutBuilder(width, height);
  }  
  
  /**
   * Build parameters to occupy all the space in the frame layout  
   */
  public static FrameLayoutBuilder matchFrame()
  {
    return new FrameLayoutBuilder(MATCH_PARENT, MATCH_PARENT);
  }  
  
  /**
   * Build frame layout parameters that fill the parent 
   */
  public static FrameLayoutBuilder fillFrame()
  {
    return new FrameLayoutBuilder(FILL_PARENT, FILL_PARENT);
  }  
  
  /**
   * Build parameters for linear layout 
   */
  public static LinearLayoutBuilder linearOf(int width, int height)
  {
    return new LinearLayoutBuilder(width, height);
  }
  
  /**
   * Build parameters to match parent 
   */
  public static LinearLayoutBuilder matchLinear()
  {
    return new LinearLayoutBuilder(MATCH_PARENT, MATCH_PARENT);
  }  
    
  /**
   * Build parameters for relative layout 
   */
  public static RelativeLayoutBuilder relativeOf(int width, int height)
  {
    return new RelativeLayoutBuilder(width, height);
  }

  /**
   * @param layoutParams layout params
   */
  public LayoutParamsBuilder(ViewGroup.LayoutParams layoutParams)
  {
    super();    
    this.layoutParams = layoutParams;
  }
  
  /**
   * Get layout parameters.
   *
   * @return the layoutParams
   */
  public final ViewGroup.LayoutParams getLayoutParams()
  {
    return layoutParams;
  }

  /**
   * A copy of the parameters built so far, so one builder can serve several views.
   */
  public final ViewGroup.LayoutParams build()
  {
    try
    {
      return layoutParams.getClass().getConstructor(layoutParams.getClass()).newInstance(layoutParams);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Can't copy " + layoutParams.getClass().getName(), e);
    }
  }

  public final ViewGroup.LayoutParams complete()
  {
    return build();
  }
}
