package unnamed;

/**
 * Receives fixes from LocationTracker.
 */
public interface FixListener
{
  /**
   * @param fix received fix
   */
  public void onFix(GpsFix fix);
}
