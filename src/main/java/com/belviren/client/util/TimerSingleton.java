package com.belviren.client.util;

import java.util.Timer;

/**
 * One timer thread shared by the program's short scheduled tasks.
 */
public class TimerSingleton {

	private static Timer s_timer;

	public static synchronized Timer getTimer() {
		if (s_timer == null) {
			s_timer = new Timer("TimerSingleton", true);
		}
		return s_timer;
	}
}
