package com.belviren.client.lmtt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class LMTTActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		
		//force this intent to go to the service
		intent.setComponent(new ComponentName(this, LMTTService.class));
		// Relays the launching intent, with its action and extras, to LMTTService.
		startService(intent);
		
		// The activity shows nothing and closes right after the hand-off.
		finish();
	}

}
