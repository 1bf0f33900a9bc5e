/*
 * Wires the platform-neutral core to its Android implementations by passing implementation classes
 * to each core facade's static setter. initialize registers the full set of fifteen.
 * initializeLMTT registers a nine-entry subset that leaves out restricted methods, the audio
 * player, the connection factory, HTTP requests, the recognition manager and the MRU store. Every
 * setter here receives a Class object, not an instance.
 */
package com.belviren.client.android.core;

import com.belviren.client.android.core.asr.AndroidRecognitionManager;
import com.belviren.client.android.core.audio.AndroidAudioPlayer;
import com.belviren.client.android.core.common.AndroidSharedInstanceManager;
import com.belviren.client.android.core.deviceinfo.AndroidPhoneInfo;
import com.belviren.client.android.core.http.AndroidHttpRequest;
import com.belviren.client.android.core.http.cookies.AndroidCookieJar;
import com.belviren.client.android.core.http.custom.AndroidVConnectionFactory;
import com.belviren.client.android.core.location.AndroidLocationUtils;
import com.belviren.client.android.core.net.AndroidConnectionManager;
import com.belviren.client.android.core.restricted.AndroidRestrictedMethods;
import com.belviren.client.android.core.util.AndroidCompressUtils;
import com.belviren.client.android.core.util.AndroidTimerSingletonTimer;
import com.belviren.client.android.core.util.AndroidToIntHashtableFactory;
import com.belviren.client.android.core.vlservice.AndroidVLServiceCookieManager;
import com.belviren.client.contacts.mru.MRUDatabaseStore;
import com.belviren.client.core.asr.RecognitionManager;
import com.belviren.client.core.audio.AudioPlayer;
import com.belviren.client.core.common.SharedInstanceManager;
import com.belviren.client.core.deviceinfo.PhoneInfo;
import com.belviren.client.core.http.HttpRequest;
import com.belviren.client.core.http.cookies.CookieJarFactory;
import com.belviren.client.core.http.cookies.CookieJarManagerSingleton;
import com.belviren.client.core.http.custom.VConnectionFactory;
import com.belviren.client.core.location.LocationUtils;
import com.belviren.client.core.mru.MRU;
import com.belviren.client.core.net.ConnectionManager;
import com.belviren.client.core.restricted.RestrictedMethods;
import com.belviren.client.core.util.CompressUtils;
import com.belviren.client.core.util.TimerSingleton;
import com.belviren.client.core.util.ToIntHashtableFactory;

public class AndroidCoreInitializer {
	/**
	 * The recognition manager entry matters to AndroidRecognitionManager's static helpers, which
	 * cast the core's shared instance to that class.
	 */
	public static void initialize() {
        SharedInstanceManager.setSharedInstanceImpl(AndroidSharedInstanceManager.class);
        RestrictedMethods.setRestrictedMethodsImpl(AndroidRestrictedMethods.class);
        PhoneInfo.setPhoneInfoImplClass(AndroidPhoneInfo.class);
        AudioPlayer.setAudioPlayerImpl(AndroidAudioPlayer.class);
        LocationUtils.setLocationUtilsImpl(AndroidLocationUtils.class);
        ToIntHashtableFactory.setToIntHashtableFactoryImpl(AndroidToIntHashtableFactory.class);
        TimerSingleton.setTimerSingletonTimerImpl(AndroidTimerSingletonTimer.class);
        CompressUtils.setCompressUtilsImpl(AndroidCompressUtils.class);
        VConnectionFactory.setVConnectionFactoryImpl(AndroidVConnectionFactory.class);
        ConnectionManager.setConnectionManagerImpl(AndroidConnectionManager.class);
        HttpRequest.setHttpRequestImplClass(AndroidHttpRequest.class);
        // AndroidRecognitionManager's constructor pulls in the message and status dialog
        // singletons. It also takes an SRContext from SRContext.newInstance and casts it to
        // AndroidSRContext.
        RecognitionManager.setRecoManagerImpl(AndroidRecognitionManager.class);
        // Cookie handling takes two separate registrations: the VL service cookie manager for the
        // manager singleton, and AndroidCookieJar for the jar factory.
        CookieJarManagerSingleton.setCookieJarManagerImpl(AndroidVLServiceCookieManager.class);
        CookieJarFactory.setCookieJarImpl(AndroidCookieJar.class);
        MRU.setMRUStoreImpl(MRUDatabaseStore.class);
	}
	/**
	 * Shared instances, device info, location, hashtables, timers, compression, connections and
	 * cookies get the same classes here as in initialize.
	 */
	public static void initializeLMTT() {
        SharedInstanceManager.setSharedInstanceImpl(AndroidSharedInstanceManager.class);
        PhoneInfo.setPhoneInfoImplClass(AndroidPhoneInfo.class);
        LocationUtils.setLocationUtilsImpl(AndroidLocationUtils.class);
        ToIntHashtableFactory.setToIntHashtableFactoryImpl(AndroidToIntHashtableFactory.class);
        TimerSingleton.setTimerSingletonTimerImpl(AndroidTimerSingletonTimer.class);
        CompressUtils.setCompressUtilsImpl(AndroidCompressUtils.class);
        ConnectionManager.setConnectionManagerImpl(AndroidConnectionManager.class);
        CookieJarManagerSingleton.setCookieJarManagerImpl(AndroidVLServiceCookieManager.class);
        CookieJarFactory.setCookieJarImpl(AndroidCookieJar.class);
	}
}
