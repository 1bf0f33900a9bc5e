package com.belviren.client.speedtest;

/** SpeedTest listener interface implemented by Speedtest
 * and called by other classes (recogntionComplete by RecordControl, 
 * registerEvent by recognitionManager)*/
public interface SpeedtestListener {
    /**
     * Speedtest ends its wait for results when this is called.
     */
    void recognitionComplete();
    
    /**
     * Speedtest stamps the result time for "Result" and "Abort".
     */
    void registerEvent(String event);
}
