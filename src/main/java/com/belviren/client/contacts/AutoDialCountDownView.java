/*
 * Shows an auto-dial countdown on an image button. start records the start time, and each draw
 * paints a filled arc under the button image that grows with the elapsed share of the duration.
 * When the arc is full, the countdown cancels itself and posts the wrapped click listener, so the
 * action runs as if the user tapped. A manual tap also stops the countdown before forwarding the
 * click.
 */
package com.belviren.client.contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class AutoDialCountDownView extends ImageButton {

	long m_endTime;
	long m_startTime;
	long m_totalTime;
	Paint m_paint = null;
	ClickListener m_onClickListener;
	boolean m_isCounting = false;
	
	public AutoDialCountDownView(Context context) {
		super(context);
	}
	
	public AutoDialCountDownView (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AutoDialCountDownView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Wrapping the listener sends both real taps and the timed auto-fire through ClickListener,
	 * which cancels the countdown first.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		m_onClickListener = new ClickListener(listener);
		super.setOnClickListener(m_onClickListener);
	}
	
	public void start() {
		m_startTime = System.currentTimeMillis();
		m_endTime = System.currentTimeMillis()+m_totalTime;
		setIsCounting(true);
		invalidate();
	}

	public void setDuration(long ms) {
		m_totalTime = ms;
	}
	
	public void cancel() {
		setIsCounting(false);
	}
	
	int lastPct = 0;
	
	protected void drawCountdownCircle(Canvas canvas) {
		if (m_paint == null) {
			m_paint = new Paint();
			m_paint.setStrokeWidth(4);
			m_paint.setColor(0xff74c94a);
			m_paint.setAntiAlias(true);
			
		}
		
		Rect r = new Rect();
		getDrawingRect(r);
		RectF rf = new RectF(r);
		
		// This is the number of degrees swept so far: with a 5000 ms duration, 2500 ms elapsed
		// gives 180, drawn clockwise from the top at 270.
		float percent = 		
			360.0f*(System.currentTimeMillis()-m_startTime)/m_totalTime;
		int pct = (int)percent;
		if (!isCounting()) {
			pct = 0;
		}
		// Cancelling before the post means later frames see isCounting false and do not fire
		// again.
		if (pct >= 360) {
			if (isCounting()) {
				cancel();
				this.post(m_onClickListener);
			}
			pct = 360;
		}
		canvas.drawArc(rf, 270, pct, true, m_paint);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The arc is painted before super.draw, so the button's own content appears above it.
		drawCountdownCircle(canvas);
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Invalidating on every frame while counting keeps redraws coming until cancel.
		if (isCounting()) {
			invalidate();
		}
	}
	
	protected synchronized void setIsCounting(boolean b) {
		m_isCounting = b;
	}


	protected synchronized boolean isCounting() {
		return m_isCounting;
	}

	protected class ClickListener implements OnClickListener, Runnable {

		OnClickListener _listener;
		
		ClickListener(OnClickListener listener) {
			_listener = listener;
		}
		
		public void onClick(View v) {
			AutoDialCountDownView.this.cancel();
			_listener.onClick(v);
		}

		public void run() {
			this.onClick(AutoDialCountDownView.this);
		}
		
	}
}
