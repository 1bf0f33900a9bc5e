/*
 * Reports whether the device has an active network that is connected, using the connectivity
 * service from the application singleton.
 */
package com.belviren.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.ApplicationAdaptor;

public class NetworkUtil {

   public static boolean isNetworkConnectionAvailable() {
	   ConnectivityManager conMgr = 
	     (ConnectivityManager) ((BelvirenApplication) ApplicationAdaptor.getInstance().getApplication()).getSystemService(Context.CONNECTIVITY_SERVICE);
	   // A missing service or no active network both count as offline, so callers get false
	   // instead of an exception.
	   if (conMgr == null) {
		   return false;
	   }

	   NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	   if (netInfo != null){
		   return netInfo.isConnected();
	   }else{
		   return false;
	   }
   }
}
