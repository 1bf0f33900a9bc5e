package com.belviren.client.social.api;

import android.os.Bundle;

/**
 * Twitter dialog listener interface and callbacks implemented by client after twitter dialog interaction
 *
 */
public interface TwitterDialogListener {

	/**
	 * @param values        Bundle containing information from dialog
	 */
	public abstract void onComplete(Bundle values);

	/**
	 * @param e             Error message after user interaction with dialog
	 */
	public abstract void onTwitterError(String e);

	/**
	 * @param e             Error message after user interaction with dialog
	 */
	public abstract void onError(String e);

	/**
	 * no parameters
	 */
	public abstract void onCancel();
}
