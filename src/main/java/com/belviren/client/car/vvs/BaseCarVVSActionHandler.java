/*
 * Default car handler: the listener form of execute passes the result of the synchronous execute,
 * which is null here, to the listener, and handleAction declines every action.
 */
package com.belviren.client.car.vvs;

import android.content.Intent;

import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSActionHandlerInt;
import com.belviren.client.vvs.VVSDispatcher;

public abstract class BaseCarVVSActionHandler implements CarVVSActionHandler {
	public void execute(final Action action, final VVSDispatcher vvsDispatcher, final VVSActionHandlerInt.VVSActionReadyListener readyListener) {
		readyListener.onActionReady(execute(action, vvsDispatcher));
	}
	
	public Intent execute(Action action, VVSDispatcher vvsDispatcher) {
		return null;
	};
	
	public boolean handleAction(Action action) {
		return false;
	}
}
