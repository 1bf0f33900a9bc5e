package com.belviren.client.core.net;

/**
 * interface to listen for Connection test events.  
 * Implementors of this interface provide notification
 * about the progress of a running connection test, and 
 * when a completed.
 * 
 */
public interface ConnectionTestListener
{
    /**
     * testNumber counts through totalTests to report progress.
     */
    public void onConnectionTestProgress(String host,
                               int testNumber,
                               int totalTests);
    
    /**
     * Receives the final result. Check success before using bestConnectionType.
     */
    public void onTestComplete(ConnectionTestResult result);
    
    /**
     * Returns true if the connection testing was cancelled by
     * the user.
     * 
     * To cancel a test, return 'True' in an overridden isCancelled() method.
     */
    abstract public boolean isCancelled();
}
