/*
 * Draws a history of energy readings as a strip of one-pixel-wide gray bars. onEnergyRecieved
 * appends each reading to a list that is created on first use and only grows. onDraw paints
 * reading i as a rectangle at x = i, hanging from the top edge, with height and brightness both
 * rising with the value.
 */
package com.belviren.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class EnergyWaveView extends View {

	ArrayList<Integer> energy = null;
	
	public EnergyWaveView(Context context) {
		super(context);
	}

	public EnergyWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnergyWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	/**
	 * The list starts null so onDraw paints nothing until the first reading; every reading is
	 * kept, one bar per reading.
	 */
	public void onEnergyRecieved(int energy) {
		if (this.energy == null) {
			this.energy = new ArrayList<Integer>();
		}
		this.energy.add(new Integer(energy));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.energy != null) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			
			final int left = 0;
			final int top = 0;
			final int height = getHeight();
			
			for (int i = 0; i < energy.size(); i++) {
				int e = energy.get(i).intValue();
				int color = e + 0x45;
				p.setARGB(255, color, color, color);
				// Scales so that a reading of 150 spans the full view height; e.g. e = 75 in a
				// 300-pixel view gives h = 150, and the gray level on the line above is 75 + 0x45
				// = 144.
				float h = ((float)e / (float)150) * (float)height;
				canvas.drawRect(left + i, top, left + i + 1, top + h, p);
			}
		}
	}
}
