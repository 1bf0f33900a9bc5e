/*
 * Overrides getLanguage only to return the AndroidClientMeta result unchanged.
 */
package com.belviren.client.asr;

import com.belviren.client.android.core.recognizer.AndroidClientMeta;

public class BelvirenClientMeta extends AndroidClientMeta {

    @Override
    public String getLanguage() {
    	return super.getLanguage();
    }
}
