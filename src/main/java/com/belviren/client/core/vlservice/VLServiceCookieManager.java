/*
 * Static accessor that returns the CookieJarManager from CookieJarManagerSingleton; it keeps no
 * state of its own, so every caller gets whatever that singleton returns.
 */
package com.belviren.client.core.vlservice;

import com.belviren.client.core.http.cookies.CookieJarManager;
import com.belviren.client.core.http.cookies.CookieJarManagerSingleton;

/**
 * Convenience class to return the CookieJarManagerSingleton jar.
 */
public abstract class VLServiceCookieManager {

    ///////////////////////////////////////////////////
    //
    //  Public Static Methods
    //
    ///////////////////////////////////////////////////

    public static synchronized CookieJarManager getInstance() {

        return CookieJarManagerSingleton.getInstance();

    }
}
