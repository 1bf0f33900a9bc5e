package com.belviren.client.vvs.config;

import java.net.HttpURLConnection;

import com.belviren.client.http.HttpCallback;
import com.belviren.client.http.HttpRequest;
import com.belviren.client.http.HttpResponse;
import com.belviren.client.vlservice.config.VLConfigParser;

/**
 * Top level class for managing VLConfig
 *
 *
 */
public class VLConfigManager {

	/**
	 * Import the configuration
	 * The configuration must be in the XML format
	 * 
	 * @param vlConfigXml
	 */
	public static void importConfig(String vlConfigXml){
		VLConfigImporter.importSettings(vlConfigXml);
	}
	
	/**
	 * Import the extended configuration
	 * The configuration must be in the XML format
	 * 
	 * @param vlConfigXml
	 * @param configParser
	 */
	public static void importConfig(String vlConfigXml, VLConfigParser configParser){
		VLConfigImporter.importSettings(vlConfigXml, configParser);
	}
	
	/**
	 * Callback for grabbing config, imports it on a successful response
	 *
	 *
	 */
	static class FetchConfigCallback extends HttpCallback {
		@Override
		public void onResponse(HttpRequest request, HttpResponse response) {
			super.onResponse(request, response);

			if (response.responseCode == HttpURLConnection.HTTP_OK) {
				String configXml = response.getDataAsString();
				VLConfigManager.importConfig(configXml);
			}
		}

	}
	
	
}
