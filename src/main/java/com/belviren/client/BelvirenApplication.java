/*
 * Application subclass that sets up process-wide services at startup and tears some of them down
 * at termination. onCreate publishes the instance for the static getInstance, computes the version
 * string, initializes settings and the speech core, creates the listing cache and n-best manager,
 * registers a call-state listener and fills Settings.contactCasing from the device contacts.
 * onTerminate unregisters the listener, deinitializes the reader and audio player proxies and
 * clears the instance.
 */
package com.belviren.client;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belviren.client.android.core.audio.SpeexJNI;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.BelvirenPhoneListener;
import com.belviren.client.asr.BelvirenSoftwareMeta;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.contacts.ContactMatch;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.core.CoreInitializer;
import com.belviren.client.localsearch.service.LocalSearchListingCache;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.RecordControl;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.settings.AndroidCoreSettingsProvider;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.util.CoreSettingsProvider;
import com.belviren.client.update.UpdateManager;

import java.util.Vector;

public class BelvirenApplication extends Application {
	public static final String FLURRY_API_KEY_DEBUG = "FLURRY_API_KEY_DEBUG_PLACEHOLDER";
	public static final String FLURRY_API_KEY = "FLURRY_API_KEY_PLACEHOLDER";

	/**
	 * Built once in onCreate and null until then.
	 */
	private static String APP_VERSION; 
	/**
	 * Set in onCreate and cleared in onTerminate, so getInstance returns null before startup or
	 * after termination.
	 */
	private static BelvirenApplication instance = null;
	private RecognitionManager recoMgr = null;
	private LocalSearchListingCache businessItemCache;
	private NBestManager nbestManager;
	private BelvirenPhoneListener phoneListener;
	private Vector<ContactMatch> previousContactMatches;
	
	public static BelvirenApplication getInstance()
  {
    return instance;
  }
  
  public static String getAppVersion(){
	  return APP_VERSION;
  }
  
  
	
  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned first because the adaptor init on the next call is passed this static field.
    instance = this;
    try{
    	PackageInfo metaInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    	// Package versionName with the revision appended, e.g. a versionName of 2.0 gives
    	// 2.0.88482.
    	APP_VERSION = metaInfo.versionName + "." + Version.c_SVN;
    }catch (PackageManager.NameNotFoundException e){
    	// Fallback built only from the Version constants, giving 2.0.2.88482 with the current
    	// values.
    	APP_VERSION = "" + Version.c_Major + "." + Version.c_Minor + "." + Version.c_Patch + "." + Version.c_SVN; 
    }
    
    // Initialize the application adaptor and Settings
    ApplicationAdaptor.getInstance().init(instance);
    Settings.init(this);
    
    // Initialize the core platform
    SoftwareMeta.setSoftwareMetaClass(BelvirenSoftwareMeta.class);
    
    CoreSettingsProvider.setCoreSettingsProviderImpl(AndroidCoreSettingsProvider.class);
    
    RecordControl.initAudioLogging();
    SRContext.setSRContextClass(AndroidSRContext.class);
    // Runs after the implementation classes for software meta, core settings and SR context have
    // been registered above.
    CoreInitializer.initialize(this);
    
    SpeexJNI.init();
   	AudioPlayerProxy.init(getApplicationContext());
    
    // Create our local search business item cache
    businessItemCache = new LocalSearchListingCache();
    nbestManager = new NBestManager();
    
    // Initialize the recognition manager singleton
    recoMgr = RecognitionManager.getInstance(); 
    // Initialized only after the core setup above; the same singleton is shared through
    // RecognitionManager.getInstance.
    recoMgr.init(new SRServerDetails(), ClientMeta.getInstance(), BelvirenSoftwareMeta.getInstance());
   
    // Listen to phone state changes
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    phoneListener = new BelvirenPhoneListener();
    // Subscribes to call-state changes only; the listener is kept in a field so onTerminate can
    // unregister the same object.
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    // Reads the contacts provider, which needs contacts read permission, synchronously during
    // onCreate, so large contact lists lengthen startup.
    populateContactMapping();
    SafeReaderProxy.init(this.getApplicationContext());
    
    UpdateManager.performUpdateCheck(this);
    
  }
  
  @Override
	public void onTerminate() {
	  SafeReaderProxy.deinit();
	  TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  // LISTEN_NONE with the same listener instance removes the registration made in onCreate, so
	  // it must run before the field is cleared.
	  telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	  phoneListener = null;
	  AudioPlayerProxy.deinit();
	  instance = null;
	  super.onTerminate();
	}
  
	public NBestManager getNBestManager() {
		return nbestManager;
	}
	
	/**
	 * Access is provided to the data model so that components can 
	 * easily access listings for a given business.
	 * @return LocalSearchListingCache a data model containing all currently cached listings for businesses  
	 */
	public LocalSearchListingCache getBusinessItemCache() {
		return businessItemCache;
	}
	private Cursor getContactCursor() {
		String projection [] = {
			    ContactsContract.Data._ID,
			    ContactsContract.Contacts.Data.DATA2,
			    ContactsContract.Contacts.Data.DATA3, 
		};
		// Keeps only structured-name rows from visible groups; GIVEN_NAME and FAMILY_NAME are the
		// DATA2 and DATA3 columns projected above, so the column lookups in populateContactMapping
		// resolve.
		final String selection = ContactsContract.Data.MIMETYPE + "='"
                  			   + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE 
                  			   + "' AND " + ContactsContract.Data.IN_VISIBLE_GROUP +"=1";
		// May return null, which the caller checks; the caller owns and closes the cursor.
		return getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				projection, selection, null, null);		
	}
	
	/**
	 * Rebuilds the lowercase-to-original-casing map from given and family names, e.g. Van Der Berg
	 * is stored under the key van der berg. When two rows share a lowercase key the last one read
	 * wins, and null name parts are skipped.
	 */
	private void populateContactMapping() {
		Cursor cur = null;
	    // Cleared before querying, so a null cursor leaves the map empty rather than stale.
	    Settings.contactCasing.clear();
	    try {
              cur = getContactCursor();   
		      if (cur != null) {
			      int givenNameColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
			      int familyNameColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
			      // moveToFirst returns false on an empty result, so the loop is skipped.
			      if (cur.moveToFirst()) {
			    	  do {
			    		  String givenName = cur.getString(givenNameColumn);
			    		  String familyName = cur.getString(familyNameColumn);
			    		  if (givenName != null) {
			    			  Settings.contactCasing.put(givenName.toLowerCase(), givenName);
			    		  }
			    		  if (familyName != null) {
			    			  Settings.contactCasing.put(familyName.toLowerCase(), familyName);
			    		  }
			    	  } while (cur.moveToNext());
			      }
		      }
	    } finally {
		      // Closed in finally so the cursor is released even if reading a row throws;
		      // exceptions from close are swallowed so they do not hide the original one.
		      if (cur != null) {
			        try {
			          cur.close();
			        } catch (Exception e) {
			          // close failures are ignored
			        }
		      }
	    }
	}

}
