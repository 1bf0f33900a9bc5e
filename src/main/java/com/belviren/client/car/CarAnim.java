/*
 * Chooses by SDK level how to stop a view Animation: newInstance returns the Eclair variant below
 * SDK 8 and the Froyo variant otherwise. Callers keep one instance and may pass it any animation,
 * including null.
 */
package com.belviren.client.car;

import android.os.Build;
import android.view.animation.Animation;

public abstract class CarAnim {
    public final static int DURATION_POUP_ANIMATION_DISPLAY = 300;
    public final static int DURATION_POUP_ANIMATION_HIDE = 200;
    public final static int DURATION_TOP_ANIMATION_SEQUENCE = 750;
    public final static int DURATION_THINKING_TRANSITION = 200;
    
    public static CarAnim newInstance() {
	if (Build.VERSION.SDK_INT < 8) {
	    return new EclairCarAnim();
	} else {
	    return new FroyoCarAnim();
	}
    }
    
    public abstract void stopAnimation(Animation anim);
    
    
    private static class FroyoCarAnim extends CarAnim {

  	public void stopAnimation(Animation anim) {
  	    if (anim != null) {
  		anim.cancel();//indicates that the animation should end
  		anim.reset();//remove any prev set value
  	    }
  	}
    }

    
    private static class EclairCarAnim extends CarAnim
    {  
	public void stopAnimation(Animation anim) {
  	    if (anim != null) {
  		// Animation.cancel() exists only from SDK 8, so this variant instead moves the start time
  		// far into the past and drops repeats before resetting.
  		anim.setStartTime(Integer.MIN_VALUE);
  		anim.setRepeatCount(0);
  		anim.reset();
  	    }
  	}
    }
}
