package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Implementation for when no effect exists: handles are null, effects always report finished and
 * never draw.
 */
final class NoOpEdgeEffectDelegate
  implements EdgeEffectDelegate
{
  @Override
  public final Object createEffect(Context context)
  {
    return null;
  }

  @Override
  public final void setSize2(Object effect, int width, int height)
  {
  }

  @Override
  public final boolean isFinished2(Object effect)
  {
    return true;
  }

  @Override
  public final boolean onPull2(Object effect, float deltaDistance)
  {
    return false;
  }

  @Override
  public final boolean onRelease2(Object effect)
  {
    return false;
  }

  @Override
  public final boolean onAbsorb2(Object effect, int velocity)
  {
    return false;
  }

  @Override
  public final boolean draw2(Object effect, Canvas canvas)
  {
    return false;
  }

  @Override
  public final boolean isFinishedLegacy(Object effect)
  {
    // Returns false, unlike isFinished2, which returns true.
    return false;
  }
}
