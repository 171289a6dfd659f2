/*
 * Abstracts edge-glow operations over an untyped effect handle, so callers can use the framework
 * EdgeEffect or a no-op variant without referring to either.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;

interface EdgeEffectDelegate
{
  Object createEffect(Context context);

  void setSize(Object effect, int width, int height);

  boolean isFinished(Object effect);

  boolean onPull(Object effect, float deltaDistance);

  boolean onRelease(Object effect);

  boolean onAbsorb(Object effect, int velocity);

  boolean draw(Object effect, Canvas canvas);

  boolean isAbsorbing(Object effect);
}
