package com.belviren.client.core.net;

import com.belviren.client.core.vlservice.response.VLServiceResponse;

public class ConnectionTestResult {
    // if the connection test passed or not, the recommended connection
    // type is only valid when this value is true
    public boolean success = false;
    /**
     * -1 means no recommendation, the same value ConnectionManager uses for an unrecognized
     * setting.
     */
    public int bestConnectionType = -1;
    /**
     * Empty rather than null by default. The four-argument constructor may still store null.
     */
    public String errorMessage = "";
    public VLServiceResponse response = null;

    public ConnectionTestResult()
    {
        
    }
    
    public ConnectionTestResult(boolean result_, int bestConnTypeRecommendation_, String errorMessage_, VLServiceResponse response_)
    {
        success = result_;
        bestConnectionType = bestConnTypeRecommendation_;
        errorMessage = errorMessage_;
        response = response_;
    }
};
