/*
 * Builds and schedules the server hello request: an XML Hello element carrying the phone number
 * hash, posted to the hello URL through a VVServerRequest that treats a reply without actions as a
 * failure. The no-argument forms use a plain HttpCallback.
 */
package com.belviren.client.vvs;

import com.belviren.client.deviceinfo.PhoneInfo;
import com.belviren.client.http.HttpCallback;
import com.belviren.client.recognizer.SRServerDetails;

public class VVServerManager {
    /**
     * Milliseconds; VVServerRequest's constructor applies it to every such request.
     */
    public final static int VVSERVER_REQUEST_TIMEOUT = 20000;

    public static VVServerRequest getHelloRequest() {
        return getHelloRequest(new HttpCallback());
    }

    public static VVServerRequest getHelloRequest(HttpCallback callback) {
        String xml = "<Hello PhoneHash=\"" + PhoneInfo.getInstance().getPhoneNumberHash() + "\"/>";

        VVServerRequest req = VVServerRequest.createVVRequest("VVHello", callback, SRServerDetails
                .getHelloURL().toString(), xml);
        req.setFailIfNoActions(true);
        return req;
    }

    public static void hello() {
        VVServerRequest req = getHelloRequest();
        req.schedule();
    }

    public static void hello(HttpCallback callback) {
        VVServerRequest req = getHelloRequest(callback);
        req.schedule();
    }
}
