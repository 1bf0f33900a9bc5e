package com.belviren.client.recognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belviren.client.android.core.audio.SpeexJNI;
import com.belviren.client.asr.AndroidSRContext;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.net.ConnectionManager;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.settings.Settings;
import com.belviren.client.vlservice.response.Action;
import com.belviren.stubs.RecognitionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A recognition request as Recognizer makes it (SRManager, SRRequest): Speex-encoded PCM streamed
 * to the recognition server stand-in, and its answer read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechRoundTripTest {

	private RecognitionServerStub server;

	private SRManager manager;

	private SRRequest lastRequest;

	private final LinkedBlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationAdaptor.getInstance().init(app);
		Settings.init(app);
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		manager = new SRManager(ConnectionManager.getInstance(), new TimingRepository());
		manager.init(new SRServerDetails(), new SRRequestListener() {
			public void stateChanged(RecState state) {
			}

			public void requestFailed(RecState state) {
				outcomes.add(state);
			}

			public void resultReceived(SRRecognitionResponse result) {
				outcomes.add(result);
			}
		}, ClientMeta.getInstance(), SoftwareMeta.getInstance());
	}

	@After
	public void tearDown() {
		manager.destroy();
		server.stop();
		SRServerDetails.setServerName(null);
	}

	@Test
	public void spokenWordsComeBackWithTheirActions() throws Exception {
		server.setNextWords("call Dana|Donna mobile");
		server.setNextWords("search for cheap flights");
		AndroidSRContext context = new AndroidSRContext("vp_main");
		context.setFieldContext("Belviren");
		context.setCustom6("unknown");

		byte[] speex = speak(context);
		SRRecognitionResponse response = (SRRecognitionResponse) outcomes.poll(20, TimeUnit.SECONDS);
		assertNotNull(response);
		assertEquals("call Dana mobile", response.getResults().getUttResults().getString());
		assertEquals("dial:def", response.getResults().getParseType());
		Action dial = response.getActionList().elementAt(0);
		assertEquals("SuperDialContact", dial.getName());
		assertEquals("Dana", dial.getStringParamValue("To"));
		assertEquals("mobile", dial.getStringParamValue("PhoneType"));
		assertEquals(response.getGUttId(), manager.getLastGuttID());
		assertEquals(speex.length, server.getLastAudioLength());
		String meta = server.getLastMeta();
		assertTrue(meta, meta.startsWith("<Request FieldID=\"vp_main\" ") && meta.contains("FieldContext=\"Belviren\"")
				&& meta.contains("Custom6=\"unknown\"") && meta.contains("StreamingAudio=\"true\""));

		// the recognition's timings go to the statistics service, as Recognizer sends them
		SRStatistics timing = new SRStatistics(response.getGUttId(), SRStatistics.TYPE_REC_TIMING);
		timing.addStatistic("BOR", "12");
		manager.sendStatistics(timing);
		for (long t = System.currentTimeMillis(); server.getStats().isEmpty() && System.currentTimeMillis() - t < 10000;) {
			Thread.sleep(20);
		}
		assertEquals("<Statistics><SRStatistics GUttId=\"stub-1\" Type=\"1\" ><Stat Name=\"BOR\" >12</Stat>"
				+ "</SRStatistics></Statistics>", server.getStats().get(0));

		// the next utterance goes over the same kept-open connection
		speak(context);
		response = (SRRecognitionResponse) outcomes.poll(20, TimeUnit.SECONDS);
		assertEquals("WebSearchPage", response.getActionList().elementAt(0).getName());
		assertEquals("cheap flights", response.getActionList().elementAt(0).getStringParamValue("Search"));
		assertEquals(2, server.getRecognitionCount());
	}

	@Test
	public void anHttpErrorIsAConnectFailure() throws Exception {
		server.failNext(500);
		speak(new AndroidSRContext("vp_main"));
		assertEquals(RecState.CONNECT_FAILURE, outcomes.poll(20, TimeUnit.SECONDS));
	}

	@Test
	public void aRequestCancelledOnTimeoutGivesNoResult() throws Exception {
		// as Recognizer's request timeout does: the answer is late, the request is cancelled
		server.delayNext(3000);
		server.setNextWords("call Dana");
		speak(new AndroidSRContext("vp_main"));
		long start = System.currentTimeMillis();
		while (server.getRecognitionCount() == 0 && System.currentTimeMillis() - start < 10000) {
			Thread.sleep(20);
		}
		lastRequest.cancel(true);
		Object outcome = outcomes.poll(1, TimeUnit.SECONDS);
		assertTrue("" + outcome, outcome == null || outcome == RecState.CONNECT_FAILURE);
		assertTrue(lastRequest.isCancelled() && !lastRequest.isResponseReceived());

		// the next utterance opens a new connection
		server.setNextWords("redial");
		speak(new AndroidSRContext("vp_main"));
		Object next = outcomes.poll(20, TimeUnit.SECONDS);
		assertEquals("DialPage", ((SRRecognitionResponse) next).getActionList().elementAt(0).getName());
	}

	/**
	 * Streams half a second of a spoken-like tone, Speex-encoded as RecordControl encodes it, in
	 * segments as the recorder hands them on.
	 *
	 * @return the audio sent
	 */
	private byte[] speak(SRContext context) {
		SpeexJNI.init();
		SpeexJNI speex = new SpeexJNI();
		int frame = speex.Initialize(1, 7, 0, 1, 1, 15.0f, 0.08f, 0.02f, 0.0f);
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		short[] pcm = new short[frame];
		byte[] out = new byte[1000];
		for (int f = 0; f < 25; f++) {
			for (int i = 0; i < frame; i++) {
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 220 * (f * frame + i) / 16000.0));
			}
			audio.write(out, 0, speex.Encode(pcm, out, out.length, 0));
		}
		byte[] bytes = audio.toByteArray();
		SRRequest request = manager.newRequest(context);
		lastRequest = request;
		int half = bytes.length / 2;
		request.sendAudio(bytes, 0, half);
		request.sendAudio(bytes, half, bytes.length - half);
		request.finish();
		return bytes;
	}
}
