/*
 * Forwards an audit-log request, built from the request type, tracking ID and action name, to a
 * local search service manager, then returns no intent, so nothing is launched.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.localsearch.service.LocalSearchServiceManager;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class AuditLogHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
		// A new manager is created on each call, so no state carries over between actions.
		LocalSearchServiceManager serviceManager = new LocalSearchServiceManager();

		String requestType = action.getStringParamValue("RequestType");
		String trackingId = action.getStringParamValue("TrackingID");
		String actionName = action.getStringParamValue("Action");

		serviceManager.sendAuditLogRequest(requestType, trackingId, actionName);

		return null;
	}
}
