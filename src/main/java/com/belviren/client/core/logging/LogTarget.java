/*
 * Log sink contract: log receives text plus a debugOnly flag, and close shuts the target.
 */
package com.belviren.client.core.logging;

public interface LogTarget
{
    void log(String text, boolean debugOnly);
    void close();
}
