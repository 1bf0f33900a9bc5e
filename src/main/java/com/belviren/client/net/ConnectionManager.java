package com.belviren.client.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.http.HttpUtil;
import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.RecState;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.SRManager;
import com.belviren.client.recognizer.SRRequest;
import com.belviren.client.recognizer.SRRequestListener;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.SoftwareMeta;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.util.FileUtils;
import com.belviren.client.vlservice.response.ServerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The device's network: the recognizer's connection source, and the facts and test requests of
 * the diagnostics screen.
 */
public class ConnectionManager implements ConnectionProvider {

	/** The utterance of the connection tests, recognised as it is. */
	private static final String TEST_UTTERANCE = "/res/sounds/connection_test_utt.amr";

	private static final int TEST_TIMEOUT = 20000;

	private static ConnectionManager s_instance;

	public static synchronized ConnectionManager getInstance() {
		if (s_instance == null) {
			s_instance = new ConnectionManager();
		}
		return s_instance;
	}

	private Context getContext() {
		return (Context) ApplicationAdaptor.getInstance().getApplication();
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * @return the active network, or null without one
	 */
	public NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isAirplaneModeEnabled() {
		return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public String getCarrierName() {
		TelephonyManager tm = getTelephony();
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	/**
	 * @return the mobile network's type, e.g. "LTE", "UMTS", "EDGE"
	 */
	public String getNetworkTypeName() {
		TelephonyManager tm = getTelephony();
		int type = tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO rev. 0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO rev. A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO rev. B";
		case TelephonyManager.NETWORK_TYPE_EHRPD: return "eHRPD";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		case TelephonyManager.NETWORK_TYPE_NR: return "NR";
		default: return "UNKNOWN";
		}
	}

	private SignalStrength getSignalStrength() {
		TelephonyManager tm = getTelephony();
		return tm == null ? null : tm.getSignalStrength();
	}

	/** CDMA signal in dBm; -1 when unknown. */
	public int getCdmaSignal() {
		SignalStrength s = getSignalStrength();
		return s == null ? -1 : s.getCdmaDbm();
	}

	/** EVDO signal in dBm; -1 when unknown. */
	public int getEvdoSignal() {
		SignalStrength s = getSignalStrength();
		return s == null ? -1 : s.getEvdoDbm();
	}

	/** GSM signal in asu (0 to 31, 99 unknown). */
	public int getGsmSignal() {
		SignalStrength s = getSignalStrength();
		return s == null ? 99 : s.getGsmSignalStrength();
	}

	/** Wi-Fi link speed in Mbps; -1 without Wi-Fi. */
	public int getWifiLinkSpeed() {
		WifiManager wm = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? -1 : info.getLinkSpeed();
	}

	/**
	 * @return how the server answered a GET: status and size, or the failure
	 */
	public String getGetResponseFromServer(String url) {
		return testRequest("GET", url, TEST_TIMEOUT);
	}

	/**
	 * @return how the server answered an empty POST: status and size, or the failure
	 */
	public String getPostResponseFromServer(String url) {
		return testRequest("POST", url, TEST_TIMEOUT);
	}

	/**
	 * @return whether the TTS server failed to answer a request within 10 s
	 */
	public boolean didTtsRequestTimeout() {
		return testRequest("POST", SRServerDetails.getTTSURL().url, 10000).startsWith("Timed out");
	}

	private String testRequest(String method, String url, int timeout) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod(method);
			if (method.equals("POST")) {
				con.setDoOutput(true);
				con.setFixedLengthStreamingMode(0);
				con.getOutputStream().close();
			}
			int code = con.getResponseCode();
			InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
			int length = in == null ? 0 : HttpUtil.readData(in).length;
			return code + " " + con.getResponseMessage() + " (" + length + " bytes)";
		} catch (SocketTimeoutException e) {
			return "Timed out: " + e.getMessage();
		} catch (IOException e) {
			return "Failed: " + e;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Recognises the connection-test utterance on the recognition server.
	 *
	 * @return the server's answer; without one, a response holding a client-made "can't connect"
	 *         message and no action list
	 */
	public SRRecognitionResponse getAudioResponseFromServer() {
		final SRRecognitionResponse[] result = new SRRecognitionResponse[1];
		final CountDownLatch done = new CountDownLatch(1);
		SRManager manager = new SRManager(this, new TimingRepository());
		manager.init(new SRServerDetails(), new SRRequestListener() {
			public void stateChanged(RecState state) {
			}

			public void requestFailed(RecState state) {
				done.countDown();
			}

			public void resultReceived(SRRecognitionResponse response) {
				result[0] = response;
				done.countDown();
			}
		}, ClientMeta.getInstance(), SoftwareMeta.getInstance());
		try {
			byte[] audio = FileUtils.readResource(TEST_UTTERANCE);
			SRRequest request = manager.newRequest(new SRContext("vp_main", "", "", "", 0));
			if (audio != null) {
				request.sendAudio(audio, 0, audio.length);
			}
			request.finish();
			done.await(TEST_TIMEOUT * 2, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			// no answer
		} finally {
			manager.destroy();
		}
		if (result[0] == null) {
			result[0] = new SRRecognitionResponse();
			ServerMessage message = new ServerMessage();
			message.setMessage("Can't connect to server");
			message.setType(3);
			result[0].addMessage(message);
		}
		return result[0];
	}
}
