/*
 * Implements the delegate with the platform EdgeEffect, casting each handle back to that type.
 * Handles must come from createEffect, because isAbsorbing casts them to TrackingEdgeEffect.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.EdgeEffect;

final class FrameworkEdgeEffectDelegate
  implements EdgeEffectDelegate
{
  @Override
  public final Object createEffect(Context context)
  {
    return new TrackingEdgeEffect(context);
  }

  @Override
  public final void setSize(Object effect, int width, int height)
  {
    ((EdgeEffect)effect).setSize(width, height);
  }

  @Override
  public final boolean isFinished(Object effect)
  {
    return ((EdgeEffect)effect).isFinished();
  }

  /**
   * Pull, release and absorb always return true, while draw passes on EdgeEffect's own result.
   */
  @Override
  public final boolean onPull(Object effect, float deltaDistance)
  {
    ((EdgeEffect)effect).onPull(deltaDistance);
    return true;
  }

  @Override
  public final boolean onRelease(Object effect)
  {
    ((EdgeEffect)effect).onRelease();
    return true;
  }

  @Override
  public final boolean onAbsorb(Object effect, int velocity)
  {
    ((EdgeEffect)effect).onAbsorb(velocity);
    return true;
  }

  @Override
  public final boolean draw(Object effect, Canvas canvas)
  {
    return ((EdgeEffect)effect).draw(canvas);
  }

  @Override
  public final boolean isAbsorbing(Object effect)
  {
    return ((TrackingEdgeEffect)effect).isAbsorbing();
  }
}
