/*
 * Connection test that sends a prebuilt VLHttpServiceRequest and parses the reply XML into a
 * VLServiceResponse.
 */
package com.belviren.client.core.net;

import com.belviren.client.core.http.HttpResponse;
import com.belviren.client.core.vlservice.VLHttpServiceRequest;
import com.belviren.client.core.vlservice.response.VLServiceResponse;

import java.io.IOException;

public class VLServerRequestTest extends ConnectionTest {
	VLHttpServiceRequest request=null;
	HttpResponse response=null;

	public VLServerRequestTest(VLHttpServiceRequest req)
	{
		request=req;
	}
	
	/**
	 * connectionProvider is not used; the request fetches its own response, which is kept in the
	 * response field.
	 */
	public VLServiceResponse executeTest(ConnectionProvider connectionProvider) throws IOException {
		// make the HTTP request
		response=request.fetchResponse();

		// parse the XML response
		VLServiceResponse servResponse = VLServiceResponse.createFromXml(response.getDataAsString());
		return servResponse;
	}

}
