/*
 * Callback taking a view's new and previous width and height.
 */
package com.belviren.client.ui;

import android.view.View;

public interface LayoutChangeListener {

	  public void onLayoutChanged(View v, int width, int height, int oldWidth, int oldHeight);
	  
}
