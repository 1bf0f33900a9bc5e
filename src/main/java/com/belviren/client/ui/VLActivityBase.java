/*
 * Base activity that applies the app's locale before creation, before resume and after
 * configuration changes, and ties the volume keys to the music stream. It also tracks whether the
 * activity is shown for the first time and runs onFirstView once on the main thread. That flag
 * survives recreation through the saved instance state.
 */
package com.belviren.client.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;

import com.belviren.client.settings.Settings;
import com.belviren.client.util.ActivityUtil;

public class VLActivityBase extends Activity {

    /**
     * True until onFirstView is dispatched, setFirstView clears it, or a restored state sets it to
     * false.
     */
    private boolean initialLaunch = true;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
    	// The default path runs the first-view handler. A subclass can call the two-argument form
    	// with false and call executeFirstViewHandler itself later.
    	onCreate(savedInstance, true);
    }
    
    protected void onCreate(Bundle savedInstance, boolean executeFirstViewHandler) {
        Settings.updateCurrentLocale(getResources());
        super.onCreate(savedInstance);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
        if (executeFirstViewHandler) {
        	executeFirstViewHandler();
        }
    }

    @Override
    protected void onResume() {
        Settings.updateCurrentLocale(getResources());
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Settings.updateCurrentLocale(getResources());
    }
    
    protected void executeFirstViewHandler(){
    	if (initialLaunch) {
    			// The deferred runnable re-checks the flag. If onRestoreInstanceState sets it to
    			// false after onCreate but before the runnable runs, a recreated activity does not
    			// call onFirstView again.
    			ActivityUtil.scheduleOnMainThread(new Runnable(){

    				@Override
    				public void run() {
    					//Check initialLaunch again, since it may have been set to false from elsewhere
    					if (initialLaunch) {
    						initialLaunch = false;
    						onFirstView();
    					}
    				}
    			});
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The key "initialLaunch" must match the one read in unpackSavedInstanceState.
        savedInstanceState.putBoolean("initialLaunch", initialLaunch);
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	unpackSavedInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
	
    /**
     * Unpacks the Bundle object that was saved into onSaveInstanceState
     */
    protected void unpackSavedInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
			// A missing key yields false, so a bundle without it counts as already shown.
			initialLaunch = savedInstanceState.getBoolean("initialLaunch", false);
		}    	
    }
    
    public boolean isFirstView() {
        return initialLaunch;
    }

    protected void setFirstView(boolean b){
    	initialLaunch = b; 
    }
    
    /**
     * Called once on the main thread the first time the Activity is shown.
     */
    protected void onFirstView() {
    }


}
