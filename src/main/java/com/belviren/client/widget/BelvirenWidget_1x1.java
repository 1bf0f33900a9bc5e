/*
 * Supplies the base class with widget_1x1_2 and flags that leave the open and bar views without
 * click handlers.
 */
package com.belviren.client.widget;

import com.belviren.client.R;

/**
 * Record button only. The layout needs just belvirenRecordButton.
 */
public class BelvirenWidget_1x1 extends BelvirenWidgetBase {
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.widget_1x1_2;
	}
	
	@Override
	protected boolean containsRecordButton() {
		return true;
	}
	
	@Override
	protected boolean containsOpenBelvirenButton() {
		return false;
	}
	
	@Override
	protected boolean containsBarButton() {
		return false;
	}
}
