package com.belviren.client.util;

import java.util.TimerTask;

/**
 * A Future is basically a handle for a task to be done at a later date, either
 * through scheduling or a direct post() to a thread. It can be cancelled at any
 * time, and if it is able to be cancelled successfully, the task will not run.
 * 
 * If the task is running on a thread, the thread will be interrupted. Only call
 * cancel() if it is ok for the task to be aborted (or if it doesbn't matter
 * much, not as a general practice to stop normal processing.)
 * 
 */
public class Future
{

  /**
   * These flags are only read or written while holding this object's lock.
   */
  private boolean complete = false;
  private boolean cancelled = false;
  private boolean alive = false;

  private final Runnable run;
  private Thread thread;
  private TimerTask scheduleTask;

  Future(Runnable run)
  {
    this.run = run;
  }

  Runnable getRunnable()
  {
    return run;
  }

  synchronized void setScheduleTask(TimerTask scheduleTask)
  {
    this.scheduleTask = scheduleTask;
  }

  synchronized void setThread(Thread t)
  {
    this.thread = t;
    // Assigning a thread marks the task alive before its runnable has started.
    alive = true;
  }

  /**
   * Returns whether the task is running (or at least executing) on some thread
   * at this time. Remains true until complete() is called.
   */
  public synchronized boolean isAlive()
  {
    return alive;
  }

  /**
   * Tries to cancel the task. It will return immediately even if cancel isn't
   * possible (ie., if the task is already running).
   */
  public synchronized void cancel()
  {
    // Calling cancel() a second time, or after complete(), does nothing.
    if ( !( complete || cancelled ) )
    {
      if ( scheduleTask != null )
      {
        scheduleTask.cancel();
        scheduleTask = null;
      }
      // A task that cancels itself is not interrupted, so its own thread is not left with the
      // interrupt flag set.
      if ( thread != null && Thread.currentThread() != thread)
      {
        // interrupt any thread we are running on
        thread.interrupt();
      }

      // Cancelling does not clear alive. It stays true until complete() runs.
      cancelled = true;
    }
  }

  synchronized boolean isCancelled()
  {
    return cancelled;
  }

  synchronized void complete()
  {
    complete = true;
    alive = false;
    thread = null;
  }
}
