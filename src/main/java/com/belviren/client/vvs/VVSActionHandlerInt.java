package com.belviren.client.vvs;

import android.content.Intent;

import com.belviren.client.vlservice.response.Action;

/**
 * A handler may call the listener later, on another thread; the dispatcher checks cancellation
 * only at that point.
 */
public interface VVSActionHandlerInt {
    /**
     * Processes the specified action.
     * 
     * @param action
     * @param dispatcher
     * @param listener notified with the intent to launch once the action is
     *        processed
     */
    public void execute(Action action, VVSDispatcher dispatcher, VVSActionReadyListener listener);

    public static interface VVSActionReadyListener {
        /**
         * The intent may be null, in which case nothing is launched.
         */
        public void onActionReady(Intent i);
    }
}
