// Stand-in for the Rentavik ad SDK's log switch (com.rentavik.lib.component.networkcomponent
// .rentavik.LOG), which cannot be had. Logging is off.
package com.rentavik.lib.component.networkcomponent.rentavik;

final class LOG {

	static boolean isLoggable() {
		return false;
	}

	static void logInfo(String tag, String message) {
	}

	static void logWarning(String tag, String message) {
	}

	static void logError(String tag, String message) {
	}
}
