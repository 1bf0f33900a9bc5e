/*
 * Passes update-page actions to the shared RecoResponderChain after logging the landing page. The
 * chain's boolean becomes the handled result, so this handler can return false. execute returns
 * null.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.car.asr.RecoResponderChain;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class CarUpdatePageHandler extends BaseCarVVSActionHandler {
    private final RecoResponderChain responderChain;

    public CarUpdatePageHandler(RecoResponderChain responderChain) {
        this.responderChain = responderChain;
    }

    @Override
    public boolean handleAction(Action action) {
        UserLoggingEngine.getInstance().landingPageViewed("car-reco-updatepage");

        // This handler makes no decisions of its own; what the action changes depends entirely on
        // the chain's handlers.
        return this.responderChain.handleUpdateAction(action);
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
