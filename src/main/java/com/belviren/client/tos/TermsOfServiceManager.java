/*
 * Builds the terms-of-service dialog that a caller shows, and records acceptance in Settings under
 * "tos_accepted". When the old package is installed, getTOSDialog returns an uninstall prompt
 * instead. That prompt's buttons and cancel reach only the caller's decline and cancel callbacks,
 * so the terms cannot be accepted until that package is gone. Otherwise AcceptListener and
 * DeclineListener wrap the caller's callbacks and add the settings write, logging and toasts
 * around them.
 */
package com.belviren.client.tos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.lmtt.LMTTServiceManager;
import com.belviren.client.settings.Settings;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.util.PackageUtil;

public class TermsOfServiceManager {

	public static final String OLD_VERSION_PACKAGE = "com.belviren.incar.client";

	/**
	 * Returns a dialog that is created but not shown, so the caller must show it. In the terms
	 * branch, onDecline and onCancel are called with no null check whenever the user declines or
	 * backs out. In the uninstall branch onAccept is never used.
	 */
	public static AlertDialog getTOSDialog(final Context ctx,
			final DialogInterface.OnClickListener onAccept,
			final DialogInterface.OnClickListener onDecline,
			final DialogInterface.OnCancelListener onCancel) {
		AlertDialog d = null;
		if (isOldThymeBelvirenInstalledSir()) {
			d = new android.app.AlertDialog.Builder(ctx)
					.setTitle(
							ctx.getResources().getString(
									R.string.tos_uninstall_old))
					.setMessage(
							ctx.getResources().getString(
									R.string.tos_uninstall_old_msg))
					.setPositiveButton(
							ctx.getResources().getString(R.string.tos_uninstall),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Uri packageURI = Uri
											.parse("package:com.belviren.incar.client");
									Intent uninstallIntent = new Intent(
											Intent.ACTION_DELETE, packageURI);
									// Starts the system uninstall for the package named in the
									// URI, which is the same name as OLD_VERSION_PACKAGE, then
									// reports the dialog to the caller as a decline.
									ctx.startActivity(uninstallIntent);
									onDecline.onClick(dialog, whichButton);
								}
							})
					.setNegativeButton(
							ctx.getResources().getString(R.string.cancel_uc),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									onDecline.onClick(dialog, whichButton);
									Toast.makeText(
											ctx.getApplicationContext(),
											ctx.getResources()
													.getString(
															R.string.tos_please_uninstall),
											Toast.LENGTH_SHORT).show();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							onCancel.onCancel(dialog);
							Toast.makeText(
									ctx.getApplicationContext(),
									ctx.getResources()
											.getString(
													R.string.tos_please_uninstall),
									Toast.LENGTH_SHORT).show();
						}
					}).create();
		} else {
			// One listener instance serves both the Decline button and cancellation, so both paths
			// end in decline().
			DeclineListener declinetListner = new DeclineListener(ctx,
					onDecline, onCancel);
			d = new android.app.AlertDialog.Builder(ctx)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(
							ctx.getResources().getString(
									R.string.tos_belviren_terms))
					.setView(new TermsOfServiceView(ctx))
					.setPositiveButton(
							ctx.getResources().getString(R.string.tos_accept),
							new AcceptListener(ctx, onAccept))
					.setNegativeButton(
							ctx.getResources().getString(R.string.tos_decline),
							declinetListner)
					.setOnCancelListener(declinetListner).create();
			// Logged when the dialog is built, not when it is shown.
			UserLoggingEngine.getInstance().helpPageViewed("tos");
		}
		return d;
	}

	public static boolean isTOSAccepted() {
		return Settings.getBoolean("tos_accepted", false);
	}

	/**
	 * Queried through the application instance rather than through the context passed to
	 * getTOSDialog.
	 */
	private static boolean isOldThymeBelvirenInstalledSir() {
		return PackageUtil.isAppInstalled(BelvirenApplication.getInstance(), OLD_VERSION_PACKAGE, 0);
	}

	static class DeclineListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
		DialogInterface.OnClickListener onDeclineListener;
		DialogInterface.OnCancelListener onCancelListener;
		Context ctx;
		
		public DeclineListener(Context ctx, DialogInterface.OnClickListener onDecline, DialogInterface.OnCancelListener onCancel) {
			onDeclineListener = onDecline;
			onCancelListener = onCancel;
			this.ctx = ctx;

		}
		public void onClick(DialogInterface dialog, int which) {
			onDeclineListener.onClick(dialog, which);
			decline();
		}
		public void onCancel(DialogInterface dialog) {
			onCancelListener.onCancel(dialog);
			decline();
		}
		
		/**
		 * Runs after the caller's callback on both the button path and the cancel path; it logs
		 * the decline and tells the user that acceptance is required.
		 */
		void decline() {
			UserLoggingEngine.getInstance().helpPageViewed("tos-decline");
			Toast
				.makeText(ctx.getApplicationContext(),
						ctx.getResources().getString(
								R.string.tos_must_accept_to_use),
								Toast.LENGTH_SHORT).show();
		}
	}

	static class AcceptListener implements DialogInterface.OnClickListener{
		DialogInterface.OnClickListener parent;
		Context ctx;
		public AcceptListener(Context ctx, DialogInterface.OnClickListener parent) {
			this.parent = parent;
			this.ctx = ctx;
		}
		/**
		 * Reads the flag before writing it, so the immediate LMTT update fires only on the first
		 * acceptance and a repeat accept just logs and forwards. The caller's listener runs last,
		 * when the flag is already true, so isTOSAccepted reports true inside it.
		 */
		public void onClick(DialogInterface dialog, int which) {
			boolean alreadySet = Settings.getBoolean("tos_accepted", false);
			Settings.setBoolean("tos_accepted",true);
			if(!alreadySet)
				LMTTServiceManager.updateLMTTImmediately(ctx);
			UserLoggingEngine.getInstance().helpPageViewed("tos-accept");
			parent.onClick(dialog, which);
		}
	}
}
