package com.belviren.client.util;

/**
 * <code>BackgroundTask</code> is a convenient Runnable Object that has built in thread control.
 */
public abstract class BackgroundTask implements Runnable {

  private Thread m_thread;

  volatile boolean m_isCancelled = false;

  volatile boolean m_isRunning = false;

  /**
   * Constructs a new Background Task
   * 
   * @param name thread name
   */
  public BackgroundTask(String name) {
    this.m_thread = new Thread(this, name);
  }

  /**
   * Starts the thread and blocks on the startup sequence (ie, waits for the running to be true).
   */
  public synchronized void start() {

    // An instance runs once. After it finishes, neither flag stops this call, and Thread.start on
    // a finished thread throws IllegalThreadStateException.
    if (isRunning() || isCancelled()) {
      return;
    }

    m_thread.start();

    while (!isRunning() && !isCancelled() && m_thread.isAlive()) {
      try {
        // wait releases the lock so run() can set the running flag. The timeout rechecks the flags
        // every 500 ms.
        wait(500);
      }
      catch (InterruptedException e) {}
    }
  }

  /**
   * Tells the thread to exit. Does NOT kill it.
   */
  public synchronized void cancel() {
    // Cancelling does not stop doWork; doWork has to poll isCancelled to exit early.
    setCancelled(true);
    notifyAll();
  }

  /**
   * Blocks until the thread has fully exited and is NOT running.
   */
  public synchronized void waitForFinishRunning() {
    while (isRunning()) {
      try {
        wait(500);
      }
      catch (InterruptedException e) {}
    }
  }

  /**
   * Threaded payload. Sets running to true.
   * 
   * @see java.lang.Runnable#run()
   */
  @Override
  public void run() {
    synchronized (this) {
      // A cancel before the thread gets here still wakes start(), which then returns on the
      // cancelled flag; running is never set.
      if (isCancelled()) {
        notifyAll();
        return;
      }
      setRunning(true);
      notifyAll();
    }

    doWork();

    synchronized (this) {
      setRunning(false);
      notifyAll();
    }
  }

  /**
   * Hook to do work.
   */
  protected abstract void doWork();

  /**
   * Cancels and tells thread to die
   */
  public synchronized void kill() {
    // Does nothing before the thread is running or after it has finished.
    if (isRunning()) {
      cancel();
      m_thread.interrupt();
    }
  }

  /**
   * Returns true if the thread is running (ie, run() is in progress)
   * 
   * @return true if running, false otherwise
   */
  public synchronized boolean isRunning() {
    return m_isRunning;
  }

  /**
   * Returns true if the thread is cancelled.
   * 
   * @return true if cancelled, false otherwise
   */
  public synchronized boolean isCancelled() {
    return m_isCancelled;
  }

  /**
   * Sets the running state of this thread.
   * 
   * @param b true if intended to run, false otherwise.
   */
  public synchronized void setRunning(boolean b) {
    this.m_isRunning = b;
  }

  /**
   * Sets the cancelled state of this thread.
   * 
   * @param b true if the thread should exit gracefully, false otherwise
   */
  public synchronized void setCancelled(boolean b) {
    this.m_isCancelled = b;
  }

}
