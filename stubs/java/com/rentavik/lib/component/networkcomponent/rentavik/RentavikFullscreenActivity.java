// Stand-in for the Rentavik ad SDK's full-screen ad activity (com.rentavik.lib.component
// .networkcomponent.rentavik.RentavikFullscreenActivity), which cannot be had. Nothing starts it.
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.os.Bundle;

public class RentavikFullscreenActivity extends Activity {

	interface IFullscreenView {
		void onCreate(Bundle bundle, Activity activity);

		void onDestroy(Activity activity);

		void onPause(Activity activity);

		void onResume(Activity activity);
	}
}
