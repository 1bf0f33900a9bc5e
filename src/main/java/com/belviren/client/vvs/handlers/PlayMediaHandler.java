/*
 * Routes a play-media action to the music or radio handler according to its Type value, and
 * returns whichever Intent that handler builds.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class PlayMediaHandler extends BaseVVSActionHandler {

		@Override
		public Intent execute(Action action, VVSDispatcher dispatcher) {

			Intent playIntent = null;
			String type= action.getStringParamValue("Type");
			// A null Type makes this call throw NullPointerException. An unmatched Type returns
			// null, and no speech is queued.
			if (type.equalsIgnoreCase("Music:External"))
			{
				PlayMusicHandler pm = new PlayMusicHandler();
				playIntent = pm.execute(action, dispatcher);
			} else if (type.equalsIgnoreCase("Radio:External")) {
				PlayRadioHandler pr = new PlayRadioHandler();
				playIntent = pr.execute(action, dispatcher);
			}
			
			return playIntent;
		}
}
