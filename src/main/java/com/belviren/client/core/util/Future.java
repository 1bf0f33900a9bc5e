package com.belviren.client.core.util;

import java.util.TimerTask;

/**
   Future allows you to get a handle to a Timer task or Thread worker. You can cancel the runnable.
*/
public class Future
{
    private final Runnable run;
    private boolean complete = false;
    private boolean cancelled = false;
    private boolean alive = false;

    // think about making a diff object for thread and timers
    private TimerTask scheduleTask;
    private Thread thread;

    Future(Runnable run)
    {
        this.run = run;
    }

    Runnable getRunnable()
    {
        return this.run;
    }

    synchronized void setScheduleTask(TimerTask scheduleTask)
    {
        this.scheduleTask = scheduleTask;
    }

    synchronized void setThread(Thread t)
    {
        this.thread = t;
        this.alive = true;
    }

    // true while a worker thread is assigned and the runnable has not completed
    public synchronized boolean isAlive()
    {
        return alive;
    }

    /**
     * Does nothing once the task has completed or been cancelled. A pending timer task is
     * cancelled and dropped. The worker thread is interrupted only when another thread calls this
     * method.
     */
    public synchronized void cancel()
    {
        if(!this.complete && !this.cancelled)
        {
            if(this.scheduleTask != null)
            {
                this.scheduleTask.cancel();
                this.scheduleTask = null;
            }
            
            if(this.thread != null)
            {
                if (Thread.currentThread()!=this.thread)
                {
                    // если мы оставим попытку вызвать interrupt для самого себя то, если операция sleep
                    // выполнилась, то interrupt бросит exception на следующей операции sleep и мы прервем
                    this.thread.interrupt();
                }
            }
            // The flag is set even when there was no timer or thread to stop.
            this.cancelled = true;
        }
    }

    synchronized boolean isCancelled()
    {
        return this.cancelled;
    }

    /**
     * Clearing the thread means a later cancel has nothing to interrupt.
     */
    synchronized void complete()
    {
        this.complete = true;
        this.alive = false;
        this.thread = null;
    }
}
