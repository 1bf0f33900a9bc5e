package com.belviren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.belviren.client.android.core.audio.SpeexJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {

	@Test
	public void speexGlueEncodesWidebandFrames() {
		SpeexJNI.init();
		SpeexJNI speex = new SpeexJNI();
		// As RecordControl.prepareRecord calls it: wideband, quality 7, silence detection on.
		int frame = speex.Initialize(1, 7, 0, 1, 1, 15.0f, 0.08f, 0.02f, 0.0f);
		assertEquals(320, frame); // 20 ms at 16 kHz
		short[] pcm = new short[frame];
		byte[] out = new byte[1000];
		int total = 0;
		for (int f = 0; f < 25; f++) {
			for (int i = 0; i < frame; i++) {
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (f * frame + i) / 16000.0));
			}
			int n = speex.Encode(pcm, out, out.length, 0);
			assertTrue(n > 0 && n < 992);
			total += n;
			int energy = (out[n + 4] & 0xFF) | (out[n + 5] & 0xFF) << 8;
			assertTrue("tone energy in dB", energy > 60);
		}
		// Quality 7 wideband runs near 20 kbit/s: a 0.5 s tone takes roughly 1.2 kB.
		assertTrue(total > 500 && total < 3000);
	}

	@Test
	public void termsLayoutInflatesWithRJavaIds() {
		LinearLayout parent = new LinearLayout(RuntimeEnvironment.getApplication());
		View.inflate(parent.getContext(), R.layout.tos_dialog, parent);
		TextView link = (TextView) parent.findViewById(R.id.text_tos_link);
		assertEquals(0x7f0e0159, link.getId());
		assertTrue(link.getText().toString().contains("terms of service"));
	}
}
