package com.belviren.client.core.util;

/**
 * A task for a thread pool that reports whether it must run in order,
 * whether it is high priority and whether it should be retried.
 */
public interface ThreadPoolRunnable extends Runnable
{
    public boolean isOrdered();
    public boolean isHighPriority();
    public boolean isRetry();
}
