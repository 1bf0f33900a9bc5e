// Stand-in for the Rentavik ad SDK's background request task (com.rentavik.lib.network.request
// .SafeAsyncTask), which cannot be had: a plain AsyncTask.
package com.rentavik.lib.network.request;

import android.os.AsyncTask;

public abstract class SafeAsyncTask<Result> extends AsyncTask<Void, Void, Result> {

	@Override
	protected Result doInBackground(Void... params) {
		return null;
	}
}
