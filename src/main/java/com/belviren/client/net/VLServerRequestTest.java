/*
 * Runs a connection test by fetching the response to a request supplied at construction and
 * parsing its body text as XML into a VLServiceResponse.
 */
package com.belviren.client.net;

import com.belviren.client.http.HttpResponse;
import com.belviren.client.vlservice.VLHttpServiceRequest;
import com.belviren.client.vlservice.response.VLServiceResponse;

import java.io.IOException;

public class VLServerRequestTest extends ConnectionTest 
{
	HttpResponse response =  null;
	VLHttpServiceRequest request;
	
	/**
	 * Keep hold of the request
	 * @param request
	 */
	public VLServerRequestTest( VLHttpServiceRequest request )
	{
		this.request = request;
	}
	
	public VLServiceResponse executeTest( ConnectionProvider connection ) throws IOException
	{
		// The HTTP response is kept in a field, and each call replaces it.
		response = request.fetchResponse();  
    	return VLServiceResponse.createFromXml( response.getDataAsString() );
	}
	
}
