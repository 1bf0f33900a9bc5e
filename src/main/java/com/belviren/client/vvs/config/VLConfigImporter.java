package com.belviren.client.vvs.config;

import com.belviren.client.settings.Settings;
import com.belviren.client.vlservice.config.VLConfigParser;

import java.util.Map;

/**
 * Stores a configuration the server pushes: each setting it names becomes the stored setting of
 * that name, read through Settings like any other (text that the typed getters parse).
 */
public class VLConfigImporter {

	public static void importSettings(String vlConfigXml) {
		importSettings(vlConfigXml, new VLConfigParser());
	}

	public static void importSettings(String vlConfigXml, VLConfigParser configParser) {
		for (Map.Entry<String, String> setting : configParser.parse(vlConfigXml).entrySet()) {
			Settings.setString(setting.getKey(), setting.getValue());
		}
	}
}
