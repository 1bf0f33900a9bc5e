// Stand-in for the Rentavik ad SDK's banner view (com.rentavik.lib.ui.RentavikView), which cannot
// be had. It shows no ad: it takes no space, requests nothing and never calls its listener.
package com.rentavik.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rentavik.lib.component.IRentavikAdaptorListener;

public class RentavikView extends View {

	public RentavikView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The ad zone whose ads the view would show. */
	public void setViewId(String viewId) {
	}

	public void setRentavikAdListener(IRentavikAdaptorListener listener) {
	}

	public void sendRequestForAd() {
	}

	public void onShowActivity() {
	}

	public void onHideActivity() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
