/*
 * Top bar of the car screen, showing one of these at a time: an icon or the car logo, a title, a
 * pulsing listening status or a pulsing thinking status. A separate phrase-spotting indicator sits
 * alongside them. Each switch hides the other displays' views and stops the running pulse through
 * CarAnim first. showHint lets showLogo(true) allow the word-spot hint once until
 * resetShowWordSpotHint, while hintCancelled is set by nearly every other change. Views are bound
 * in onFinishInflate, so no other method may run before inflation finishes.
 */
package com.belviren.client.car;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.util.ActivityUtil;

public class CarHeaderView extends RelativeLayout {
	
	private ImageView topLogo;
	private TextView topTitle;
	private ImageView topListening;
	private ImageView topThinking;
	private TextView topLabel;
   /**
    * The pulse currently running on the listening or thinking image, or null after
    * resetAnyAnimation.
    */
   private AlphaAnimation topBarFadeAnim;
   private ImageView fadingView;
   private ImageView spotIcon;
   /**
    * Cleared by the first showLogo(true) after a reset, so that call is the only one that
    * re-enables the hint.
    */
   private boolean showHint = true;
   private boolean hintCancelled = false;
   /**
    * Stop strategy chosen by SDK level; its stopAnimation accepts null, which topBarFadeAnim is
    * before any status has been shown.
    */
   private CarAnim carAnim = CarAnim.newInstance();

	
	public CarHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
   
	@Override
	protected void onFinishInflate() { 
	    super.onFinishInflate();
	    topLogo = (ImageView) findViewById(R.id.top_logo);
	    topTitle = (TextView) findViewById(R.id.top_title);
	    topListening = (ImageView) findViewById(R.id.top_listening);
	    topThinking = (ImageView) findViewById(R.id.top_thinking);
	    topLabel = (TextView) findViewById(R.id.top_label);
       spotIcon = (ImageView) findViewById(R.id.spot_icon);
       spotIcon.setVisibility(View.INVISIBLE);
   }

  /**
   * Hide the logo and status views
   */
  public void hideIcon() {
      resetAnyAnimation();
      hintCancelled = true;
      topLogo.setVisibility(View.INVISIBLE);
      topLabel.setVisibility(View.INVISIBLE);
      topListening.setVisibility(View.INVISIBLE);
      topThinking.setVisibility(View.INVISIBLE);
      topTitle.setVisibility(View.INVISIBLE);
  }
  
  /**
   * Hide the logo and show the given title
   */
  public void showTitle(String title) {
      // hideIcon already stopped any pulse and hid every view, including the title, before the
      // title is updated and shown.
      hideIcon();
      topTitle.setText(title);
      topTitle.setVisibility(View.VISIBLE);
  }
   
  public void showIcon(int iconId) {
      //hide animation
      resetAnyAnimation();
      //show requested icon
      topLogo.setVisibility(View.VISIBLE);
      topLogo.setImageResource(iconId);
      topLabel.setVisibility(View.INVISIBLE);
      topListening.setVisibility(View.INVISIBLE);
      topThinking.setVisibility(View.INVISIBLE);
      topTitle.setVisibility(View.INVISIBLE);
  }
    
  public void setPhraseSpotting(final boolean onOrOff)
  {
      // Posted through ActivityUtil so the visibility change runs on the main thread, letting
      // callers on other threads use this method.
      ActivityUtil.scheduleOnMainThread(new Runnable() {
          public void run() {
              spotIcon.setVisibility( onOrOff ? View.VISIBLE : View.INVISIBLE);
          }
      });
  }
   
    public void resetShowWordSpotHint() {
        hintCancelled = false;
        showHint = true;
    }

    public void cancelWordSpottingHint() {
	hintCancelled = true;
    }

    public void showLogo() {
        showLogo(false);
    }
   
   
   public void showLogo(boolean showWordSpotHint) {
      // resetAnyAnimation sets hintCancelled, so the hint stays cancelled unless the branch below
      // clears it. After resetShowWordSpotHint, the first showLogo(true) clears both showHint and
      // hintCancelled. A second showLogo(true) finds showHint false and leaves hintCancelled true,
      // and showLogo(false) sets it true directly.
      resetAnyAnimation();
      topLogo.setVisibility(View.VISIBLE);
      topLogo.setImageResource(R.drawable.belviren_car_logo);
      topTitle.setVisibility(View.INVISIBLE);
      topLabel.setVisibility(View.INVISIBLE);
      topListening.setVisibility(View.INVISIBLE);
      topThinking.setVisibility(View.INVISIBLE);
      
      if (showWordSpotHint) {
          if (showHint) {
        	  showHint = false;//so that the hint is shown only once until reset
        	  hintCancelled = false;
          }
          
          
      } else {
          hintCancelled = true;
      }
   }
   
   public void showListeningStatus() {
       hintCancelled = true;
       topLogo.setVisibility(View.INVISIBLE);
       topTitle.setVisibility(View.INVISIBLE);
       topThinking.setVisibility(View.INVISIBLE);
       // Stops whichever pulse was running, possibly the thinking one, before it is replaced.
       carAnim.stopAnimation(topBarFadeAnim);

       // Fades from alpha 0 to 0.5 in 750 ms and back again forever, so one full pulse takes 1.5
       // s.
       topBarFadeAnim  = new AlphaAnimation(0, 0.5f);
       topBarFadeAnim.setDuration(CarAnim.DURATION_TOP_ANIMATION_SEQUENCE);
       topBarFadeAnim.setRepeatMode(AlphaAnimation.REVERSE);
       topBarFadeAnim.setRepeatCount(Animation.INFINITE);

       fadingView = topListening;

       String listening = getContext().getResources().getString(R.string.listening);
       topLabel.setText(listening);
       topLabel.setVisibility(View.VISIBLE);
       topListening.setVisibility(View.VISIBLE);
       topListening.startAnimation(topBarFadeAnim);
   }

   public void showThinkingStatus() {
       hintCancelled = true;
       topLogo.setVisibility(View.INVISIBLE);
       topTitle.setVisibility(View.INVISIBLE);
       // Detaches the listening pulse so the hidden image no longer animates.
       topListening.setAnimation(null);     
       topListening.setVisibility(View.INVISIBLE);
       
       carAnim.stopAnimation(topBarFadeAnim);
       topBarFadeAnim  = new AlphaAnimation(0, 0.5f);
       topBarFadeAnim.setDuration(CarAnim.DURATION_TOP_ANIMATION_SEQUENCE);
       topBarFadeAnim.setRepeatMode(AlphaAnimation.REVERSE);
       topBarFadeAnim.setRepeatCount(Animation.INFINITE);

       fadingView = topThinking;

       String thinking = getContext().getResources().getString(R.string.car_thinking);
       topLabel.setText(thinking);
       topLabel.setVisibility(View.VISIBLE);
       topThinking.setVisibility(View.VISIBLE);
       topThinking.startAnimation(topBarFadeAnim);
   }

   public void resetAnyAnimation() {
      carAnim.stopAnimation(topBarFadeAnim);
      topBarFadeAnim = null;
      fadingView = null;
      hintCancelled = true;
      // Clears the animation on both status images, since topBarFadeAnim may have been attached to
      // either.
      topListening.setAnimation(null);
      topThinking.setAnimation(null);
   }
}
