package com.belviren.client.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.car.safereader.SafeReaderMessageItem;
import com.belviren.client.car.sms.SMSMessageView;
import com.belviren.client.car.voicedial.AutoDialContact;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.safereader.SafeReaderProxy;
import com.belviren.client.safereader.SafeReaderTest;
import com.belviren.client.settings.Settings;
import com.belviren.client.superdialer.SuperDialActivity;
import com.belviren.client.vvs.VVSDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * In-car mode: entered from a spoken LPAction and a Bluetooth headset, a voice dial and a text
 * message from recognised answers, a message SafeReader reads aloud, the car dispatcher's rules,
 * and leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class CarModeTest extends CarTestSupport {

	@Test
	public void carModeStartOpensTheCarHome() {
		VVSDispatcher phone = new VVSDispatcher(app, null);
		phone.resultHandler(answer("carmode:start", "car mode", "LPAction", "Action", "carmode:start"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CarActivity.class.getName(), started.getComponent().getClassName());

		CarActivity car = startCar(started);
		assertTrue(showing(car, R.id.pane_app_buttons));
		assertTrue(car.findViewById(R.id.top_logo).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aHeadsetConnectingOpensCarModeWhenTheSettingIsOn() {
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(0x200404); // audio service, wearable headset
		parcel.setDataPosition(0);
		BluetoothDevice headset = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(headset).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		Intent connected = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset);
		Intent disconnected = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset);

		app.sendBroadcast(connected);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		app.sendBroadcast(disconnected);
		Settings.setBoolean("launch_car_on_bt_connect", true);
		app.sendBroadcast(connected);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(CarActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void aSpokenNameIsCalled() throws Exception {
		final CarActivity car = startCar(null);
		car.onResults(answer("dial:def", "call Dana", "DialPage", "To", "Dana"));
		waitFor(() -> car.getCurrentTaskController() != null && car.getTaskItems().length == 1);
		AutoDialContact autoDial = (AutoDialContact) car.getTaskItems()[0];
		assertEquals("Dana Scully", ((TextView) autoDial.findViewById(R.id.name)).getText().toString());

		autoDial.findViewById(R.id.count_down_view).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:6175550101"), call.getData());
		assertTrue(showing(car, R.id.pane_app_buttons));
	}

	@Test
	public void aDictatedTextMessageIsSent() throws Exception {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		final CarActivity car = startCar(null);
		car.onResults(answer("sms:def", "text Dana saying on my way", "SMSPage", "To", "Dana", "Message", "on my way"));
		waitFor(() -> car.getTaskItems().length == 1 && car.getTaskItems()[0] instanceof SMSMessageView);
		car.getTaskItems()[0].findViewById(R.id.send_btn).performClick();
		// The sending screen announces the send and sends after a moment.
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("6175550101", sms.getDestinationAddress());
		assertEquals("on my way", sms.getText());

		sms.getSentIntent().send(car, Activity.RESULT_OK, null);
		waitFor(() -> car.getCurrentTaskController() == null);
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "address", "body", "type" },
				null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("6175550101", c.getString(0));
			assertEquals("on my way", c.getString(1));
			assertEquals(2, c.getInt(2)); // sent
		}
		assertTrue(showing(car, R.id.pane_app_buttons));
	}

	/** A message SafeReader reads aloud shows on the car's message screen, whose "call" dials its sender. */
	@Test
	public void aMessageReadAloudShowsAndIsCalledBack() throws Exception {
		Settings.setBoolean("tos_accepted", true);
		SafeReaderTest.bindService();
		final CarActivity car = startCar(null);
		SafeReaderProxy.start(false, true);
		shadowOf(Looper.getMainLooper()).idle();
		SafeReaderTest.receiveSms("6175550101", "Running late");
		waitFor(() -> car.getTaskItems().length == 1 && car.getTaskItems()[0] instanceof SafeReaderMessageItem);
		assertEquals("Dana Scully", ((TextView) car.findViewById(R.id.text_question)).getText().toString());
		assertEquals("Running late", ((TextView) car.findViewById(R.id.text_answer)).getText().toString());

		car.onResults(answer("readback:call", "call", "LPAction", "Action", "safereader:call"));
		assertEquals(Uri.parse("tel:6175550101"), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void allowedActionsPassThroughAndOthersAskBeforeLeavingCarMode() throws Exception {
		final CarActivity car = startCar(null);
		car.onResults(answer("home:open", "go home", "ShowPage", "PageId", "home", "Type", "builtin"));
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		car.onResults(answer("localsearch:def", "find pizza", "LocalSearchPage", "Search", "pizza"));
		waitFor(() -> car.getTaskItems().length == 1);
		ExitCarModeItem exit = (ExitCarModeItem) car.getTaskItems()[0];
		assertEquals("\"pizza\"", ((TextView) exit.findViewById(R.id.text_command)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		exit.findViewById(R.id.btn_exit).performClick();
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SuperDialActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("pizza", search.getStringExtra("query"));
		assertTrue(showing(car, R.id.pane_app_buttons));
	}

	@Test
	public void theHeaderShowsTheListeningIndicator() throws Exception {
		final CarActivity car = startCar(null);
		car.findViewById(R.id.reco_btn_speak).performClick();
		waitFor(() -> car.findViewById(R.id.done_btn).isEnabled());
		assertEquals(View.VISIBLE, car.findViewById(R.id.top_listening).getVisibility());
	}

	@Test
	public void backOnTheCarHomeLeavesCarMode() {
		CarActivity car = startCar(null);
		car.onBackPressed();
		assertTrue(car.isFinishing());
	}
}
