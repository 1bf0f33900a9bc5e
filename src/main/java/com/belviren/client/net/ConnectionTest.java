package com.belviren.client.net;

import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.vlservice.response.VLServiceResponse;

import java.io.IOException;

/**
 * A test that will be run against the various connection types to see if they 
 * can successfully communicate with some target VL server.
 * 
 * The test's implementation should create the internal service instance to which
 * this test will run against.
 */
public abstract class ConnectionTest 
{
	/**
	 * When this object is no longer needed or if this test must be ran again,
	 * this will clean up any internal resources allocated.
	 */
	public void destroy() { }
	
	/**
	 * Runs the test against some connection type.
	 * 
	 * @param connection
	 * @throws IOException
	 * 
	 * @return a response with the reply from the target VL server.
	 */
	public abstract VLServiceResponse executeTest( ConnectionProvider connection ) throws IOException;
	
	/**
	 * The base check only rejects null. Subclasses add their own checks on top of this one.
	 */
	public boolean validateResponse( VLServiceResponse response ) {
		return response != null;
	}
	
	protected SoftwareMeta getSoftwareMeta() {
		return new SoftwareMetaImpl();
	}
	
	/**
	 * Reuses the app's id and version but appends "ConnTest" to its name.
	 */
	class SoftwareMetaImpl extends SoftwareMeta {
		/**
		 * Captured once when this object is created.
		 */
		SoftwareMeta parent = SoftwareMeta.getInstance();
		public String getAppId() {
			return parent.getAppId();
		}
		public String getName() {
			return parent.getName() + "ConnTest";
		}
		public String getVersion() {
			return parent.getVersion();
		}
	}
	
	
}
