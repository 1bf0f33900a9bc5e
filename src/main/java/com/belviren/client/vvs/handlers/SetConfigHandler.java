/*
 * Imports a configuration string from the action into VLConfigManager, parsing it with this
 * handler's VLConfigParser. It never returns an Intent.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.vlservice.config.VLConfigParser;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;
import com.belviren.client.vvs.config.VLConfigManager;

public class SetConfigHandler extends BaseVVSActionHandler {
	/**
	 * One parser per handler instance, passed to every import this instance makes.
	 */
	VLConfigParser parser = new VLConfigParser();
	
	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		String config = action.getStringParamValue("Config");
		if (config != null && config.length() > 0) {
			VLConfigManager.importConfig(config, parser);
		}
		// Null means there is no activity to launch, even when a config was imported.
		return null;
	}
}
