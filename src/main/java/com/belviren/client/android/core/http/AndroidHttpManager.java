/*
 * Keeps one lazily created manager for all callers; getInstance is synchronized so two threads
 * calling it first cannot each create one.
 */
package com.belviren.client.android.core.http;

import com.belviren.client.core.http.HttpManager;

public class AndroidHttpManager extends HttpManager {
		private static AndroidHttpManager s_HttpManager = null;
		
		public synchronized static AndroidHttpManager getInstance() {
			if(s_HttpManager == null) {
				s_HttpManager = new AndroidHttpManager();
			}
			return s_HttpManager;
		}
}
