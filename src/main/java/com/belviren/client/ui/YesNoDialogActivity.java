/*
 * Shows a yes/no AlertDialog built from intent extras as soon as the activity is created. Each
 * button runs its own action string and then finishes the activity, and cancelling finishes it
 * without running an action. An action string starting with action: or vvaction: is parsed into an
 * ActionList and handed to a VVSDispatcher. Any other string is opened as a view intent.
 */
package com.belviren.client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.util.StringUtils;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.VVSDispatcher;

/**
 * This class shows an Android prompt dialog with Yes / No button and optional message.
 */
public class YesNoDialogActivity extends VLActivityBase {

	public static final String EXTRA_TYPE = "Type";
	public static final String EXTRA_MESSAGE = "Message";
	public static final String EXTRA_TITLE = "Title";
	public static final String EXTRA_YES_BUTTON_LABEL = "YesButtonLabel";
	public static final String EXTRA_NO_BUTTON_LABEL = "NoButtonLabel";
	public static final String EXTRA_YES_BUTTON_ACTION = "YesButtonAction";
	public static final String EXTRA_NO_BUTTON_ACTION = "NoButtonAction";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// onCreateDialog ignores the id and builds the same dialog for any value.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Intent intent = getIntent();
		
		intent.getStringExtra(EXTRA_TYPE);
		
		String msg = intent.getStringExtra(EXTRA_MESSAGE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String yesButtonLabel = intent.getStringExtra(EXTRA_YES_BUTTON_LABEL);
		String noButtonLabel = intent.getStringExtra(EXTRA_NO_BUTTON_LABEL);
		final String yesButtonAction = intent.getStringExtra(EXTRA_YES_BUTTON_ACTION);
		final String noButtonAction = intent.getStringExtra(EXTRA_NO_BUTTON_ACTION);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title and message are set only when they are not null or whitespace. The button
		// labels below are passed as given.
		if(!StringUtils.isNullOrWhiteSpace(title))
			builder.setTitle(title);
		
		if (!StringUtils.isNullOrWhiteSpace(msg)) {
			builder.setMessage(msg);
		}
		builder.setPositiveButton(yesButtonLabel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									runAction(yesButtonAction);
									// The action runs first and then the activity finishes, so the
									// dialog never stays behind.
									finish();
								}
							});
		builder.setNegativeButton(noButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                runAction(noButtonAction);
                finish();
            }
        });
		// Back or an outside touch cancels the dialog and closes the activity without running
		// either action.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            	finish();
            }
        });
		return builder.create();
	}
	
	private void runAction(String actionURL) {
		// A null or whitespace action does nothing, and the button then just closes the dialog.
		if (!StringUtils.isNullOrWhiteSpace(actionURL)) {
			// Example: "vvaction:" followed by anything goes to the dispatcher, while a web
			// address takes the view-intent branch.
			if (actionURL.startsWith("action:") || actionURL.startsWith("vvaction:")) {
				ActionList actions = ActionList.createActionListFromURL(actionURL);
				VVSDispatcher dispatch = new VVSDispatcher();
				dispatch.processActionList(actions);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(actionURL));
				// The intent starts from the application context rather than an activity, and
				// Android requires FLAG_ACTIVITY_NEW_TASK for that.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				BelvirenApplication.getInstance().startActivity(i);
			}
		}
	}

}
