package com.belviren.client.core.recognizer;

import com.belviren.client.core.net.ConnectionProvider;

/**
 * An SRManager keeps certain state information associated with an Application.
 * This is information that is to be active for all SRRequests associated with
 * a single Application session.
 */
public interface SRManager {

	/**
	 * Initializes the SRManager with a SRServerDetails, SRRequestListener,
	 * ClientMeta, and SoftwareMeta.  This method should only be called
	 * once by a single Application instance.
	 */
	public void init(SRServerDetails serverDetails, SRRequestListener requestListener, ClientMeta clientMeta,
			SoftwareMeta softwareMeta);

	/**
	 * Returns an SRRequest so the Application can be notified of speech
	 * recognition results.  Each Application should only request the number
	 * of SRRequests that it needs, which is typically not very many.  If
	 * an Application has multiple SRManager instances, each with multiple
	 * SRRequests, things will tend to slow down a little bit on the device.
	 *
	 * @param ctx the context of the request
	 *
	 * @return a new SRRequest
	 */
	public SRRequest newRequest(SRContext ctx);

	/**
	 * Checks to see if there are currently any active SRRequests.
	 * Useful for making sure that only one SRRequest of a certain
	 * type (e.g., enroll) is ever allocated at a time.
	 */
	public boolean readyForRecognition();

	// send SRMeter stats explicitly.
	public void sendStatistics(SRStatistics srm);
	/**
	 * Counterpart of sendStatistics for a whole SRStatisticsCollection.
	 */
	public void sendStatsCollection(SRStatisticsCollection srmc);
	/**
	 * Changes the server details after init; per the SRServerDetails contract, its getters may
	 * also change values mid-session.
	 */
	public void setServer(SRServerDetails sd);
	public void destroy();
	public void setConnectionProvider(ConnectionProvider provider);
	public String getLastGuttID();
}
