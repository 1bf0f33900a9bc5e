package com.belviren.client.diagnostictest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivity;
import com.belviren.stubs.RecognitionServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The developer items of the menu, and the diagnostics screen they open. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

	@Test
	public void holdingTheMicrophoneThenTheInCarButtonAddsTheDeveloperItems() {
		Settings.setBoolean("tos_accepted", true);
		Settings.setBoolean("iux_complete", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btn_incar).performLongClick();
		assertNull(menuOf(home).findItem(VLActivity.MENU_DIAGNOSTIC));

		home.findViewById(R.id.btn_speak_mic).performLongClick();
		home.findViewById(R.id.btn_incar).performLongClick();
		Menu menu = menuOf(home);
		assertEquals("Diagnostics", menu.findItem(VLActivity.MENU_DIAGNOSTIC).getTitle());
		assertEquals("Speed Test", menu.findItem(VLActivity.MENU_SPEEDTEST).getTitle());
		assertEquals("Debug Settings", menu.findItem(VLActivity.MENU_DEBUG).getTitle());
	}

	@Test
	public void theUtteranceTestIsRecognisedByTheServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		RecognitionServerStub server = RecognitionServerStub.start();
		try {
			SRServerDetails.setServerName(server.getHost());
			SRServerDetails.setTTSServerName(server.getHost());
			server.setNextWords("go home");
			DiagnosticActivity screen = Robolectric.buildActivity(DiagnosticActivity.class).setup().get();
			String phone = ((TextView) screen.findViewById(R.id.phone_diagnostics)).getText().toString();
			assertTrue(phone, phone.contains("Wifi / mobile?: WIFI") && phone.contains("Wifi link speed"));
			String network = ((TextView) screen.findViewById(R.id.network_diagnostics)).getText().toString();
			assertTrue(network, network.contains("Name: ShowPage"));
			assertTrue(network, network.contains("PageId: home"));
		} finally {
			server.stop();
			SRServerDetails.setServerName(null);
			SRServerDetails.setTTSServerName(null);
		}
	}

	private static Menu menuOf(HomeActivity home) {
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		return menu;
	}
}
