/*
 * RelativeLayout that can be placed in a ScrollableContainer; it records the container it was
 * given and keeps a shown flag that onShown sets and that onHidden and onRemoved clear.
 */
package com.belviren.client.scroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScrollableItemRelativeLayout extends RelativeLayout implements ScrollableItem  {

	protected ScrollableContainer container;
	protected boolean shown = false;
	
	public ScrollableItemRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public ScrollableContainer getScrollableContainer() {
		return container;
	}
	
	@Override
	public void onShown() {
		shown = true;
	}
	
	@Override
	public void onHidden() {
		shown = false;
	}
	
	/**
	 * Removal also drops the container reference, so getScrollableContainer returns null until
	 * setScrollableContainer is called again.
	 */
	@Override
	public void onRemoved() {
		shown = false;
		container = null;
	}
	
	@Override
	public void setScrollableContainer(ScrollableContainer container) {
		this.container = container;
	}

}
