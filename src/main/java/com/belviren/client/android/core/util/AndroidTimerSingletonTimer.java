/*
 * Extends TimerSingleton.TimerSingletonTimer, adding no members and overriding nothing.
 */
package com.belviren.client.android.core.util;

import com.belviren.client.core.util.TimerSingleton;

public class AndroidTimerSingletonTimer extends TimerSingleton.TimerSingletonTimer { 

  
}
