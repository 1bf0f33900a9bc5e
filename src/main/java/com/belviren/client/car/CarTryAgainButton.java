/*
 * Draws a microphone bitmap over the top-right corner of an ordinary button. The drawable is
 * loaded once inflation finishes, its bounds are recomputed on every layout, and onDraw paints it
 * after the button's own content. Both onLayout and onDraw dereference the icon, so they rely on
 * onFinishInflate having run first.
 */
package com.belviren.client.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.belviren.client.R;
import com.belviren.client.ui.UIUtils;

public class CarTryAgainButton extends Button{
	private BitmapDrawable icon;
	
	public CarTryAgainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.car_tap_speak_mic);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		icon.draw(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		int h = UIUtils.convertDipsToPixels(getContext().getResources(), 30);
		// Scales the icon to a fixed 30dp height while keeping its aspect ratio; if 30dp converts
		// to 60 px and the icon is 20 px tall and 40 px wide, factor is 3 and w is 120.
		float factor = (float)h/icon.getIntrinsicHeight();
		int w = (int) (icon.getIntrinsicWidth()*factor);
		// The icon's right edge sits 10dp inside the button's right edge, and its top sits 10dp
		// below the button's top.
		int x = getWidth()-w-UIUtils.convertDipsToPixels(getContext().getResources(), 10);
		int y = UIUtils.convertDipsToPixels(getContext().getResources(), 10);
		Rect r = new Rect(x, y, x+w, y+h);
		icon.setBounds(r);
	}
}
