package com.belviren.client.core.net;

import com.belviren.client.core.recognizer.SoftwareMeta;
import com.belviren.client.core.vlservice.response.VLServiceResponse;

import java.io.IOException;

/**
 * implementors of this class provide tests for the connections in the 
 * ConnectionManager.
 * 
 */
public abstract class ConnectionTest
{
    /**
     * This method is responsible for defining the software meta 
     * that should be used for connection test instances.
     * This way we can easily keep track of different connection test appIds, names and versions 
     */
	protected SoftwareMeta getSoftwareMeta()
	{
		// Each call creates a new wrapper around the current global SoftwareMeta.
		return new SoftwareMetaImpl();
	}
    /**
     * Inner class that forwards the app id and version from the global SoftwareMeta. It appends
     * "ConnTest" to the name so test requests carry a distinct name. parent is read when the
     * wrapper is created.
     */
    class SoftwareMetaImpl extends SoftwareMeta {
    	SoftwareMeta parent = SoftwareMeta.getInstance();
    	
    	public SoftwareMetaImpl()
    	{

    	}
    	
    	public String getAppId()
    	{
    		return parent.getAppId();
    	}
    	
    	public String getName()
    	{
    		return parent.getName() + "ConnTest";
    	}
    	
    	public String getVersion()
    	{
    		return parent.getVersion();
    	}
    }
    
    /**
     * Implementors should provide the connection test here.
     *   
     * @param connectionProvider the connection provider used to create test connections
     * @throws IOException
     * @return VLServiceResponse
     */
    public abstract VLServiceResponse executeTest(ConnectionProvider connectionProvider)
        throws IOException;
    
    /**
     * Implementors should provide a method to cleanup any resources
     * used when this test is completed/terminated.  Default is a
     * no-op.
     */
    public void destroy()
    {
        // no-op, sub-classes should override if cleanup is needed
    }
    
    /**
     * Here we verify that the response from the server is semantically
     * valid.
     */
    public boolean validateResponse(VLServiceResponse response)
    {
    	// The base check rejects only null. Overrides add their own checks and call this first.
    	return response != null;
    }
}
