/*
 * Finds an installed music player and returns an Intent that opens it, with spoken and toast
 * feedback. It first tries explicit package/activity pairs. If none resolves, it tries a list of
 * intent action strings in order. The first candidate that PackageUtil reports as handleable wins.
 */
package com.belviren.client.vvs.handlers;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.R;
import com.belviren.client.util.ActivityUtil;
import com.belviren.client.util.PackageUtil;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class PlayMusicHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action, VVSDispatcher dispatcher) {
		Intent playMusicIntent = null;
		Context context = dispatcher.getContext();
		
		// Get the music player, preferring a specific activity over generic actions
		String[] playersWithActivities = { "com.sec.android.app.music", "com.sec.android.app.music.list.activity.MpMainTabActivity" };
		String[] playersWithActions = { context.getResources().getString(R.string.samsung_music_player), "android.intent.action.MUSIC_PLAYER", "sec.musicplayer.PLAYBACK_VIEWER" }; 
		// The array holds package/activity pairs side by side, so the index steps by 2. Its length
		// must stay even, or the i+1 read goes past the end.
		for (int i = 0; i < playersWithActivities.length; i+=2) {
			String player_package = playersWithActivities[i];
			String player_activity = playersWithActivities[i+1];
			
			Intent tmpIntent = new Intent();
			tmpIntent.setPackage(player_package);
			tmpIntent.setClassName(player_package, player_activity);
			if (PackageUtil.canHandleIntent(context, tmpIntent)) {
				playMusicIntent = tmpIntent;
				break;
			}
		}
		
		// Runs only when no explicit activity resolved. The first action string that can be
		// handled is used, and the rest are not checked.
		if (playMusicIntent == null) {
			for (String action_string:playersWithActions) {
				if (PackageUtil.canHandleIntent(context, action_string, null, null, null)) {
					playMusicIntent = new Intent(action_string);
					break;
				}
			}
		}
		
		// When nothing resolved, null is returned. The not-found string is then both queued as
		// speech and shown as a toast.
		if (playMusicIntent == null) {
			dispatcher.addTTS(context.getResources().getString(R.string.music_player_not_found));
			ActivityUtil.showToast(context.getResources().getString(R.string.music_player_not_found), context);
		} else{
			dispatcher.addTTS(context.getResources().getString(R.string.launching_music_player));		
		}
		return playMusicIntent;
	}
}
