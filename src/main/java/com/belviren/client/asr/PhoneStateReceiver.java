/*
 * Holds no state or behaviour, only an empty public constructor.
 */
package com.belviren.client.asr;

public class PhoneStateReceiver {

	public PhoneStateReceiver() {
	}

}
