/*
 * Wraps a Runnable for TaskExecutor.submit so that any Throwable it raises goes to Logger.error
 * and Logger.errorFormat instead of being held in the executor's Future.
 */
package tiny.lib.misc.utils;

import unnamed.Logger;

final class SafeRunnable
  implements Runnable
{
  final Runnable task;

  SafeRunnable(Runnable task)
  {
    this.task = task;
  }

  public final void run()
  {
    try
    {
      this.task.run();
    }
    catch (Throwable throwable)
    {
      Logger.error("ExExecutor.submitCached()", throwable);
      Logger.errorFormat("ExExecutor.submitCached()", throwable);
    }
  }
}
