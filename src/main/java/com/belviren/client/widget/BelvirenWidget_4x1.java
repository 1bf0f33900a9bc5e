/*
 * Supplies widget_4x1_2 and turns on all three flags, so the base class wires the record, search
 * and open handlers.
 */
package com.belviren.client.widget;

import com.belviren.client.R;

public class BelvirenWidget_4x1 extends BelvirenWidgetBase {
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.widget_4x1_2;
	}

	@Override
	protected boolean containsRecordButton() {
		return true;
	}

	@Override
	protected boolean containsOpenBelvirenButton() {
		return true;
	}
	
	@Override
	protected boolean containsBarButton() {
		return true;
	}
}
