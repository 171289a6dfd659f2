package unnamed;

import android.content.Context;
import android.graphics.Canvas;

/**
 * Edge effect calls on an untyped handle, so callers need no EdgeEffect type at compile time.
 */
interface EdgeEffectDelegate
{
  Object createEffect(Context context);

  void setSize2(Object effect, int width, int height);

  boolean isFinished2(Object effect);

  boolean onPull2(Object effect, float deltaDistance);

  boolean onRelease2(Object effect);

  boolean onAbsorb2(Object effect, int velocity);

  boolean draw2(Object effect, Canvas canvas);

  boolean isFinishedLegacy(Object effect);
}
