package com.belviren.client.core;

import android.content.Context;

import com.belviren.client.contacts.mru.MRUDatabaseStore;
import com.belviren.client.http.cookies.AndroidCookieJar;
import com.belviren.client.http.cookies.CookieJarFactory;
import com.belviren.client.http.cookies.CookieJarManagerSingleton;
import com.belviren.client.location.LocationUtils;
import com.belviren.client.mru.MRU;
import com.belviren.client.vlservice.AndroidVLServiceCookieManager;

/**
 * This class is used to initialize system dependent classes, i.e.
 * setting implementation adaptors.
 */
public class CoreInitializer {
    /**
     * Initializes location utilities with the given context and registers
     * the Android implementations for cookies and the MRU store.
     */
    public static void initialize(Context context) {
        // Location utilities get the context first. The lines below only register implementation
        // classes, not instances.
        LocationUtils.initialize(context);

        // Run this before code that asks these factories for a cookie jar or MRU store, so it gets
        // the Android implementations.
        CookieJarManagerSingleton.setCookieJarManagerImpl(AndroidVLServiceCookieManager.class);
        CookieJarFactory.setCookieJarImpl(AndroidCookieJar.class);
        
        MRU.setMRUStoreImpl(MRUDatabaseStore.class);
    }
}
