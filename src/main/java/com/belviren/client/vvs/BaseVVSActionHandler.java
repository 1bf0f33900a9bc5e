/*
 * Adapts handlers that build their intent synchronously to the listener-based handler interface:
 * the abstract execute returns an intent, which is handed straight to the listener.
 */
package com.belviren.client.vvs;

import android.content.Intent;

import com.belviren.client.vlservice.response.Action;

public abstract class BaseVVSActionHandler implements VVSActionHandlerInt {
    protected abstract Intent execute(Action action, VVSDispatcher dispatcher);

    public void execute(Action action, VVSDispatcher dispatcher, VVSActionReadyListener listener) {
        listener.onActionReady(execute(action, dispatcher));
    }
}
