package com.belviren.client.asr.service;

import android.content.AttributionSource;
import android.content.Context;
import android.content.PermissionChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's permission service, which Robolectric lacks, as RecognitionService asks it about its
 * caller: the caller may record audio.
 */
@Implements(PermissionChecker.class)
public class GrantingPermissionChecker {

	@Implementation
	protected static int checkPermissionForPreflight(Context context, String permission, AttributionSource source) {
		return PermissionChecker.PERMISSION_GRANTED;
	}

	@Implementation
	protected static int checkPermissionAndStartDataDelivery(Context context, String permission, AttributionSource source, String message) {
		return PermissionChecker.PERMISSION_GRANTED;
	}

	@Implementation
	protected static void finishDataDelivery(Context context, String op, AttributionSource source) {
	}
}
