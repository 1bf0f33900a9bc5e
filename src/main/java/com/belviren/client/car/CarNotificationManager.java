/*
 * Holds a car-mode notification id plus show and hide methods whose empty bodies make calls have
 * no effect.
 */
package com.belviren.client.car;

import android.content.Context;

public class CarNotificationManager {
	public final int CAR_NOTIFICATION_ID = 0x10000 + 10;
	
	public CarNotificationManager() {
		
	}
	
	/**
	 * Disabled now
	 */
	public void showCarModeNotification(Context context) {
	}
	
	public void hideCarModeNotification() {
		
	}

}
