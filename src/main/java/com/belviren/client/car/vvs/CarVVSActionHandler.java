/*
 * Car handler contract, adding handleAction, which CarVVSDispatcher checks before it runs a
 * handler.
 */
package com.belviren.client.car.vvs;

import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSActionHandlerInt;

public interface CarVVSActionHandler extends VVSActionHandlerInt {
	public boolean handleAction(Action action);
}
