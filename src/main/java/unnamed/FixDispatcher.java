package unnamed;

import tiny.lib.misc.utils.EventAction;

/**
 * Passes each event to a FixListener; the object must be a GpsFix.
 */
final class FixDispatcher
 implements EventAction
{
  final LocationTracker owner;
  
  FixDispatcher(LocationTracker owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  public final void invoke(Object object, Object listener)
  {
    GpsFix pt = (GpsFix)object;
    ((FixListener)listener).onFix(pt);
  }
}
