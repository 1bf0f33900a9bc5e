// Stand-in for the Rentavik ad SDK's adaptor base class (com.rentavik.lib.component
// .networkcomponent.rentavik.AbstractRentavikAdaptor), which cannot be had. The stand-in SDK
// never creates an adaptor or hands one a listener or an ad response.
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickResult;

import java.util.Map;

abstract class AbstractRentavikAdaptor implements IRentavikAdaptor {

	protected String mTag;
	private final Context mContext;

	AbstractRentavikAdaptor(Context context, String tag) {
		mContext = context;
		mTag = tag;
	}

	protected Context getContext() {
		return mContext;
	}

	protected IRentavikAdaptorListener getAdaptorListener() {
		return null;
	}

	protected ResponseBean getFullResponse() {
		return null;
	}

	protected ResponseBean.ResponseData getResponseData() {
		return null;
	}

	protected void checkParameters(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
	}

	protected void checkNotNull(String value, String message) throws IllegalArgumentException {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}

	@Override
	public void handleTrackClickResponse(TrackClickResult clickResult) {
	}

	@Override
	public void destroy() {
	}
}
