package com.belviren.client.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belviren.client.Microphone;
import com.belviren.client.R;
import com.belviren.client.car.voicedial.AutoDialContact;
import com.belviren.client.settings.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * How the car screen's listening ends: Done, while the user still speaks (the screen shows it is
 * thinking, and what was said is recognised and carried out), or the car's own end-of-speech limit.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDoneTest extends CarTestSupport {

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void doneEndsTheListeningAndTheWordsAreCarriedOut() throws Exception {
		// The user speaks on and on; only Done ends the listening.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private long n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++) {
					data[offset + i] = (short) (9000 * Math.sin(2 * Math.PI * 220 * n / 16000.0));
				}
				return size;
			}
		});
		recognition.setNextWords("call dana");
		final CarActivity car = startCar(null);
		car.findViewById(R.id.reco_btn_speak).performClick();
		waitFor(() -> car.findViewById(R.id.during_reco_layout).getVisibility() == View.VISIBLE
				&& car.findViewById(R.id.done_btn).isEnabled());
		// Longer than the shortest utterance (half a second).
		for (long end = System.currentTimeMillis() + 800; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}

		car.findViewById(R.id.done_btn).performClick();
		assertFalse(car.findViewById(R.id.done_btn).isEnabled());
		assertEquals(car.getString(R.string.car_thinking), ((TextView) car.findViewById(R.id.top_label)).getText().toString());
		waitFor(() -> car.getTaskItems().length == 1 && car.getTaskItems()[0] instanceof AutoDialContact);
		assertEquals("Dana Scully", ((TextView) car.getTaskItems()[0].findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void theCarsOwnEndOfSpeechLimitEndsTheListening() throws Exception {
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 60f);
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeechcar", 0.5f);
		Microphone.install();
		recognition.setNextWords("call dana");
		final CarActivity car = startCar(null);
		car.findViewById(R.id.reco_btn_speak).performClick();
		waitFor(() -> car.findViewById(R.id.done_btn).isEnabled());
		Microphone.speak();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& recognition.getRecognitionCount() == 0;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		waitFor(() -> car.getTaskItems().length == 1 && car.getTaskItems()[0] instanceof AutoDialContact);
	}
}
