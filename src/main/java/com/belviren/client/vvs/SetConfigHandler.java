/*
 * Imports configuration text carried by an action through VLConfigManager, using one parser kept
 * for the handler's lifetime. A missing or empty Config is ignored. Nothing is launched, so the
 * method always returns null.
 */
package com.belviren.client.vvs;

import android.content.Intent;

import com.belviren.client.core.vlservice.config.VLConfigParser;
import com.belviren.client.vvs.config.VLConfigManager;

public class SetConfigHandler extends VVSAction
{
	VLConfigParser parser = new VLConfigParser();
	/**
	 * Imports the bundle of config data carried by the action
	 */
	public Intent execute() {		
		String config = m_Action.getStringParamValue("Config");		
		if (config != null && config.length() > 0) {
			VLConfigManager.importConfig(config, parser);
		}
		return null;
	}	
}
