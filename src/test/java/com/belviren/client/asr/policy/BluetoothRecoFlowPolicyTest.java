package com.belviren.client.asr.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recording through a Bluetooth headset waits for the headset's audio link. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRecoFlowPolicyTest {

	private static Intent scoState(int state) {
		return new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state);
	}

	@Test
	public void theLastLinkStateSeenBeforeTheConnectionDoesNotEndTheWait() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		List<String> done = new ArrayList<String>();
		RecognitionFlowActor actor = (RecognitionFlowActor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RecognitionFlowActor.class }, (proxy, method, args) -> {
					done.add(method.getName());
					return null;
				});
		BluetoothRecoFlowPolicy policy = new BluetoothRecoFlowPolicy(actor);
		// the headset's link went down after an earlier recording
		app.sendStickyBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_DISCONNECTED));
		policy.setCurrentState(RecognitionFlowPolicy.State.WAITING_FOR_BT_CONNECT);
		policy.connectBluetooth();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RecognitionFlowPolicy.State.WAITING_FOR_BT_CONNECT, policy.getCurrentState());
		assertTrue(audio.isBluetoothScoOn());

		app.sendBroadcast(scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RecognitionFlowPolicy.State.WAITING_FOR_BEGIN_RECORDING, policy.getCurrentState());
		assertTrue(done.contains("startRecording"));
		assertTrue(audio.isBluetoothScoOn());
		assertFalse(done.contains("abortRecognition"));
	}
}
