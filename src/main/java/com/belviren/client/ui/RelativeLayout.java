package com.belviren.client.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A RelativeLayout that tells listeners when it is resized or laid out at new bounds. Activities
 * use it as their root container to follow the soft keyboard opening and closing, which resizes
 * the window.
 */
public class RelativeLayout extends android.widget.RelativeLayout
{
	private SizeChangeListener sizeChangeListener;
	private LayoutChangeListener layoutChangeListener;

	/**
	 * Size of the last layout that changed the bounds; 0 before the first one.
	 */
	private int laidOutWidth = 0;
	private int laidOutHeight = 0;

	public RelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null removes it.
	 */
	public void setSizeChangeListener(SizeChangeListener listener) {
		sizeChangeListener = listener;
	}

	/**
	 * Replaces any earlier listener; null removes it.
	 */
	public void setLayoutChangeListener(LayoutChangeListener listener) {
		layoutChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}

	/**
	 * The layout listener hears only of layouts that moved or resized this view. A pass caused by
	 * a child's own request, such as a listener resizing a child, does not call it again.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			int oldWidth = laidOutWidth;
			int oldHeight = laidOutHeight;
			laidOutWidth = r - l;
			laidOutHeight = b - t;
			if (layoutChangeListener != null) {
				layoutChangeListener.onLayoutChanged(this, laidOutWidth, laidOutHeight, oldWidth, oldHeight);
			}
		}
	}
}
