package com.belviren.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.belviren.client.R;

/**
 * Simple layout that slides itself in and out vertically
 * each time toggle() is called.
 */
public class SlidingPanel extends android.widget.LinearLayout
{
	/**
	 * Animation duration in milliseconds. The first SlidingPanel attribute overrides the default
	 * of 300.
	 */
	private int speed = 300;
	private boolean isOpen = false;
	private Animation fadeOut = null;
	
	public SlidingPanel(Context ctxt, AttributeSet attrs)
	{
		super(ctxt, attrs);
	    
		//Load in any properties
		TypedArray a = ctxt.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);

		speed = a.getInt(0, 300);
		a.recycle();
		
	    // Load the animations
		fadeOut = android.view.animation.AnimationUtils.loadAnimation(ctxt, R.anim.panel_fade);
	}

	public void toggle()
	{
		AnimationSet set = new AnimationSet(true);
		// The state flips before the animation is chosen. isOpen starts false, so the first toggle
		// always opens.
		isOpen = !isOpen;
		
		TranslateAnimation anim;
		
		if(isOpen)
		{
			setVisibility(VISIBLE);
            // The slide offset is the layout-param height, so the panel needs a fixed height in
            // its layout to slide fully out of view.
            anim = new TranslateAnimation(0, 0 , getLayoutParams().height, 0);
		}
		else
		{
            anim = new TranslateAnimation(0, 0 , 0, getLayoutParams().height);
            // Closing also fades. GONE is set only when the animation ends, so the panel stays
            // visible while it animates out.
            anim.setAnimationListener(collapseListener);
            set.addAnimation(fadeOut);
		}
        set.addAnimation(anim);
		// The set's duration and interpolator apply to every animation added to it.
		set.setDuration(speed);
		set.setInterpolator(new AccelerateInterpolator(1.0f));
		this.startAnimation(set);
	}

	/**
	 * When the collapse animation is complete, hide the view
	 * so that it doesn't steal your click events
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener()
	{
		public void onAnimationEnd(Animation animation)
		{
			setVisibility(GONE);
		}
		public void onAnimationRepeat(Animation animation){}
		public void onAnimationStart(Animation animation){}
	};
}
