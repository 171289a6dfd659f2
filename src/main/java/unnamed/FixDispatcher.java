package unnamed;

import tiny.lib.misc.utils.EventAction;

/**
 * Passes each fix to a FixListener, or as a location request to a WeatherListener; other holders
 * only keep the updates running.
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
    GpsFix fix = (GpsFix)object;
    if (listener instanceof FixListener)
      ((FixListener)listener).onFix(fix);
    else if (listener instanceof WeatherListener)
      ((WeatherListener)listener).onLocationRequest(fix);
  }
}
