package com.belviren.client.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.settings.Settings;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The wake-up word in car mode: heard while the car home is idle, it starts listening with the
 * car recognition; cancelling goes back to waiting for the word.
 */
@RunWith(RobolectricTestRunner.class)
public class CarWakeUpWordTest extends CarTestSupport {

	@After
	public void clearMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theWakeUpWordStartsListening() throws Exception {
		Settings.setBoolean("car_word_spotter_enabled", true);
		// The microphone: silence, delivered as fast as it is read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
		});
		final CarActivity car = startCar(null);
		waitFor(() -> car.getWakeupPhraseSpotter().isListening());
		assertEquals(View.VISIBLE, car.findViewById(R.id.spot_icon).getVisibility());

		assertTrue(new File(car.getDir("phrasespotter", 0), "spot").createNewFile());
		waitFor(() -> car.findViewById(R.id.during_reco_layout).getVisibility() == View.VISIBLE
				&& car.findViewById(R.id.done_btn).isEnabled());
		assertEquals(car.getString(R.string.listening), ((TextView) car.findViewById(R.id.top_label)).getText().toString());

		car.findViewById(R.id.cancel_btn).performClick();
		waitFor(() -> car.findViewById(R.id.start_reco_layout).getVisibility() == View.VISIBLE
				&& car.getWakeupPhraseSpotter().isListening());
	}
}
