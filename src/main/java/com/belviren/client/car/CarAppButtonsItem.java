/*
 * Home car item with four buttons, each launching a flow through the activity delegate: voice
 * dialing, text messaging, the navigation home screen and the safe-reader home task. Listeners are
 * attached in onFinishInflate, once the layout's children exist, and every click builds a fresh
 * controller around the delegate. The remaining overrides answer the base item's queries: lock the
 * screen on listening, show the label, offer hints but no try-again, use the generic main
 * recognition context and take both text and speech from the home prompt.
 */
package com.belviren.client.car;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belviren.client.R;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.nav.NavController;
import com.belviren.client.car.safereader.SafeReaderController;
import com.belviren.client.car.sms.SMSController;
import com.belviren.client.car.tts.CarTTSManager;
import com.belviren.client.car.voicedial.VDController;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.ui.FiberBackgroundDrawable;
import com.belviren.client.ui.UIUtils;

public class CarAppButtonsItem extends CarScrollableItem {
	
       private Button callBtn;
       private Button textBtn;
	private Button navBtn;
	private Button srBtn;
	
	
	public CarAppButtonsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() { 
	    super.onFinishInflate();
	    
	    // Each button must be present in the inflated layout; a missing id would make findViewById
	    // return null and the next line throw.
	    callBtn = (Button) findViewById(R.id.call_btn);
	    callBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
		    // The delegate is fetched at click time, not at inflation, so it only needs to be
		    // attached before the user taps.
		    VDController vd = new VDController(getCarActivityDelegate());
		    vd.startVoiceDialFlow();
		}
	    });
	    
	    textBtn = (Button) findViewById(R.id.sms_btn);
	    textBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
        			SMSController sc = new SMSController(getCarActivityDelegate());
        			sc.startSMSFlow();
		}
	    });
	    
	    navBtn = (Button) findViewById(R.id.nav_btn);
	    navBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) {
        			NavController sc = new NavController(getCarActivityDelegate());
        			sc.showNavHome();

		}
	    });
	    
	    srBtn = (Button) findViewById(R.id.sr_btn);
	    srBtn.setOnClickListener(new OnClickListener() {

		public void onClick(View v) { 
        			// Unlike the other three buttons, this flow starts through a static helper
        			// that takes the delegate directly.
        			SafeReaderController.startSafeReaderHomeTask(getCarActivityDelegate());
		}
	    });
	}
	
	@Override
	public void onShown() {
		super.onShown();
	}

	
	private void setBackgroundButtonDrawable(Button btn) {	
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(android.R.drawable.list_selector_background));
        	d.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(android.R.drawable.list_selector_background));
        	d.addState(new int[] { }, new FiberBackgroundDrawable(getResources()));
        	btn.setBackgroundDrawable(d);
        	
        	//fix image top margin
        	int dipMarginTop = 20;
        	Rect curBounds =  btn.getCompoundDrawables()[1].getBounds();
        	curBounds.top += UIUtils.convertDipsToPixels(getResources(), dipMarginTop);
        	curBounds.bottom += UIUtils.convertDipsToPixels(getResources(), dipMarginTop);
        	btn.getCompoundDrawables()[1].setBounds(curBounds);
	}
	
	@Override
	public boolean lockScreenOnStartListen() {
	    return true;
	}
	
	@Override
	public boolean displayTryAgain() {
	    return false;
	}
	
	@Override
	public boolean displayLabel(){
	    return true;
	}
	
	@Override
	public boolean supportsHints() {
	    return true;
	}       

    @Override
    public String getRandomHint() {
	return Hints.getRandomHint();
    }

    @Override
    public SRContext getSRContext() {
	// A new context object is built on every call; CarControlButtonsItem uses the same context
	// name.
	return new AndroidSRContext("vp_car_main_generic"); 
    }
    
    @Override
    public String getShownPrompt() {
        // The shown text is the body field of the same kind of home prompt request that
        // getSpokenPrompt returns, so screen and speech come from one source.
        return CarTTSManager.getHomePrompt(getContext()).body;
    }

    @Override
    public TTSRequest getSpokenPrompt() {
        return CarTTSManager.getHomePrompt(getContext());
    }
}
