/*
 * Supplies the application id, name and version used as software metadata; the id comes from the
 * APP_ID setting and can be overridden with setAppId until resetAppId reads the setting again.
 */
package com.belviren.client.asr;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.settings.Settings;

public class BelvirenSoftwareMeta extends SoftwareMeta {

	String appid;
	
	public BelvirenSoftwareMeta() {
		appid = null;
		resetAppId();
	}
	
	public void resetAppId() {
	    appid = Settings.getString("APP_ID", "com.belviren.client.android");
	}
	
	public void setAppId(String appid){
		this.appid = appid;
	}
	
	public String getAppId(){
		return appid;
	}

	public String getName() {
		return "BelvirenForAndroid";
	}

	public String getVersion() {
		return BelvirenApplication.getAppVersion();
	}
	
}
