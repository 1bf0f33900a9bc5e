package com.belviren.client.ui;

import android.view.View;

/**
 * Callback for view size changes.
 */
public interface SizeChangeListener
{
	/**
	 * Arguments follow View.onSizeChanged order: new width and height, then the old ones.
	 */
	public void onSizeChanged(View view, int w, int h, int oldw, int oldh);
}
