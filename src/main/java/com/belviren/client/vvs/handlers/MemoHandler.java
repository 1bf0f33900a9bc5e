/*
 * For a "memo" action, picks the first of two memo-app intent actions, read from string resources,
 * that the device can handle, and otherwise falls back to a plain-text send intent. Any other type
 * returns null.
 */
package com.belviren.client.vvs.handlers;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.util.PackageUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class MemoHandler extends BaseVVSActionHandler {
	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
		String memoContent = action.getStringParamValue("Message");
		String memoType =  action.getStringParamValue("Type");
		Intent memoIntent = null;
		Context context = dispatcher.getContext();
		if (memoType.equalsIgnoreCase("memo")) {
			// Both app-specific intents carry the same extras: the memo text, the current time in
			// milliseconds and an insert flag set to true.
			if (PackageUtil.canHandleIntent(context, context.getResources().getString(R.string.samsung_galexy2_memo_app),"","","")) {
				memoIntent = new Intent(context.getResources().getString(R.string.samsung_galexy2_memo_app));
				memoIntent.putExtra("content", memoContent);
				memoIntent.putExtra("createtime", System.currentTimeMillis());
				memoIntent.putExtra("insert", true);
			}
			else if (PackageUtil.canHandleIntent(context, context.getResources().getString(R.string.samsung_memo_app),"","","")) {
				memoIntent = new Intent(context.getResources().getString(R.string.samsung_memo_app));
				memoIntent.putExtra("content", memoContent);
				memoIntent.putExtra("createtime", System.currentTimeMillis());
				memoIntent.putExtra("insert", true);
			}	else {
				//Use generic send intent
				memoIntent = new Intent(Intent.ACTION_SEND);
				// The send fallback is typed text/plain and carries the memo only as EXTRA_TEXT,
				// without the time or insert extras.
				memoIntent.setType("text/plain");
				memoIntent.putExtra(Intent.EXTRA_TEXT, memoContent);
			}
		}
		return memoIntent;
	}
}
