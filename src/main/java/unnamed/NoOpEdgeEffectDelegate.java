/*
 * Edge-effect delegate that does nothing. createEffect returns null, every other method ignores
 * its handle, the effect always reports finished, and pull, release, absorb and draw return false.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

final class NoOpEdgeEffectDelegate
  implements EdgeEffectDelegate
{
  @Override
  public final Object createEffect(Context context)
  {
    return null;
  }

  @Override
  public final void setSize(Object effect, int width, int height)
  {
  }

  @Override
  public final boolean isFinished(Object effect)
  {
    return true;
  }

  @Override
  public final boolean onPull(Object effect, float deltaDistance)
  {
    return false;
  }

  @Override
  public final boolean onRelease(Object effect)
  {
    return false;
  }

  @Override
  public final boolean onAbsorb(Object effect, int velocity)
  {
    return false;
  }

  @Override
  public final boolean draw(Object effect, Canvas canvas)
  {
    return false;
  }

  @Override
  public final boolean isAbsorbing(Object effect)
  {
    // Returns false, unlike isFinished, which returns true.
    return false;
  }
}
