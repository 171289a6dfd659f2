/*
 * Runs background work in two ways. submit and submitTask hand wrapped tasks to a shared cached
 * thread pool. post queues runnables on one dedicated HandlerThread, where they run one at a time
 * in posting order. newHandler instead binds a Handler to App's looper.
 */
package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tiny.lib.misc.App;

public final class TaskExecutor
{
  private static ExecutorService executor;
  private static int idCounter = 0;
  private static SparseArray sparseRegistry;
  private static HashMap registry;
  private static Handler handler;

  static
  {
    executor = Executors.newCachedThreadPool();
    sparseRegistry = new SparseArray();
    registry = new HashMap();
    HandlerThread thread = new HandlerThread("ExExecutor thread");
    // The thread must be started before getLooper is called, since getLooper returns null for a
    // thread that is not alive.
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public static void submit(Runnable runnable)
  {
    executor.submit(new SafeRunnable(runnable));
  }

  public static void submitTask(ExecutorTask task)
  {
    executor.submit(new SafeTaskRunnable(task));
  }

  public static Handler newHandler(Handler.Callback callback)
  {
    return new Handler(App.getLooper(), callback);
  }

  public static void post(Runnable runnable)
  {
    handler.post(runnable);
  }
}
