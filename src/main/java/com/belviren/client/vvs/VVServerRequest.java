/*
 * HTTP service request to the VV server whose replies are checked before the caller's callback
 * sees them. The constructor swaps the callback for a ResponseHandler that wraps the caller's one.
 * On a 200 reply that parses as a non-error service response, any actions are dispatched on a
 * fresh VVSDispatcher before the wrapped onResponse runs; other outcomes go to the wrapped
 * onFailure. Timeout, cancel and pre-execute events are forwarded unchanged.
 */
package com.belviren.client.vvs;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpRequest;
import com.belviren.client.http.HttpResponse;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.VLHttpServiceRequest;
import com.belviren.client.vlservice.response.VLServiceResponse;

public class VVServerRequest extends VLHttpServiceRequest {

    /**
     * Read when the response arrives, so it must be set before the request runs. When true, a
     * reply with no actions counts as a failure.
     */
    protected boolean failIfNoActions = false;

    protected VVServerRequest(String retTaskName, HttpCallback retCallback, String url,
            byte[] content) {
        super(retTaskName, retCallback, url, content);
        // Replaces the callback the superclass stored, so every event passes through
        // ResponseHandler first.
        this.callback = new ResponseHandler(retCallback);
        this.setTimeout(VVServerManager.VVSERVER_REQUEST_TIMEOUT);
    }

    public static VVServerRequest createVVRequest(String retTaskName, HttpCallback retCallback,
            String url, String content) {
        return new VVServerRequest(retTaskName, retCallback, url,
                StringUtils.convertStringToBytes(content));
    }

    public void setFailIfNoActions(boolean failIfNoActions) {
        this.failIfNoActions = failIfNoActions;
    }

    /**
     * Wrapper for the vv response handler that tests the server response and
     * calls the onFailure of the callback if unexpected results.
     * 
     */
    class ResponseHandler extends HttpCallback {
        HttpCallback callback = null;

        public ResponseHandler(HttpCallback clbk) {
            this.callback = clbk;
        }

        public void onResponse(HttpRequest req, HttpResponse resp) {
            boolean callOnFailure = true;
            // Any status other than 200 skips parsing and goes straight to onFailure.
            if (resp.responseCode == 200) {
                VLServiceResponse serviceResponse = VLServiceResponse
                        .createFromXml(resp.getDataAsString());
                if (!serviceResponse.isError()) {
                    if (serviceResponse.hasActions()) {
                        // With no context or listener, intents launch from the application
                        // instance and no listener is notified; the actions run before the
                        // caller's onResponse.
                        VVSDispatcher dispatcher = new VVSDispatcher();
                        dispatcher.processActionList(serviceResponse.getActionList());
                        callOnFailure = false;
                    } else if (!failIfNoActions) {
                        callOnFailure = false;
                    }
                }
                // With status 200 the wrapped onResponse runs unless onFailure is called instead,
                // for an error response or for one without actions when failIfNoActions is set.
                if (!callOnFailure) {
                    this.callback.onResponse(req, resp);
                }
            }
            if (callOnFailure) {
                // Calls this handler's onFailure, which forwards to the wrapped callback.
                onFailure(req);
            }
        }

        public boolean onTimeout(HttpRequest req) {
            return callback.onTimeout(req);
        }

        public void onFailure(HttpRequest req) {
            callback.onFailure(req);
        }

        public void onCancelled(HttpRequest request) {
            callback.onCancelled(request);
        }

        public void onWillExecuteRequest(HttpRequest request) {
            callback.onWillExecuteRequest(request);
        }
    }

}
