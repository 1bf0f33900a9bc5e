package com.belviren.client.vvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.answers.AnswersActivity;
import com.belviren.client.car.CarActivity;
import com.belviren.client.contacts.ContactMatcher;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.contacts.ui.ViewContactActivity;
import com.belviren.client.home.HomeActivity;
import com.belviren.client.recognizer.results.SRResponseParser;
import com.belviren.client.safereader.SafeReaderService;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.SettingsScreen;
import com.belviren.client.ui.YesNoDialogActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.handlers.ShowMessageHandler;
import com.belviren.client.websearch.AmbiguousQueryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The actions of a recognised answer, from the action list to the screen, intent or setting they give. */
@RunWith(RobolectricTestRunner.class)
public class VoiceActionsTest {
	private Application app;
	private Activity screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Settings.setBoolean("use_network_tts", false);
		Settings.setBoolean("tos_accepted", true);
		// the dispatcher works for the screen that listened, as VLActivity gives it
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		new ContactMatcher(null, app, null); // takes the matches an earlier test left for its screen
	}

	/** The server's answer as the recognition stand-in writes it: one action with its parameters. */
	private static String answer(String action, String... params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VLServiceResponse GUttId=\"g\">"
				+ "<RecognitionResults/><ActionList><Action Name=\"" + action + "\">");
		for (int i = 0; i < params.length; i += 2) {
			xml.append("<Param Name=\"").append(params[i]).append("\">").append(params[i + 1]).append("</Param>");
		}
		return xml.append("</Action></ActionList></VLServiceResponse>").toString();
	}

	/** Runs the answer through the dispatcher; gives the next activity started. */
	private Intent run(String xml) {
		new VVSDispatcher(screen, null).resultHandler(new SRResponseParser().parseResponseXml(xml));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private void installLauncherApp(String pkg, String cls, String label) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = cls;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.nonLocalizedLabel = label;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
	}

	private void installActionHandler(String action) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.example.handler";
		ri.activityInfo.name = "com.example.handler.Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), ri);
	}

	@Test
	public void webSearchOpensTheChosenEngineOrAsksFirstForAnUnclearQuery() {
		Settings.setString("web_search_engine", "bing");
		Intent browser = run(answer("WebSearchPage", "Search", "cheap flights", "Engine", "default", "unknown", "false"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://m.bing.com/search/search.aspx?q=cheap+flights"));

		// a server URL for the engine wins
		browser = run(answer("WebSearchPage", "Search", "tides", "Engine", "yahoo", "unknown", "false", "URL-yahoo",
				"http://127.0.0.1/s?p={query}"));
		assertEquals("http://127.0.0.1/s?p=tides", browser.getDataString());

		// an unclear query: the confirm screen, whose Go opens the browser and whose box skips it next time
		Intent ask = run(answer("WebSearchPage", "Search", "purple monkey", "Engine", "default", "unknown", "true"));
		assertEquals(AmbiguousQueryActivity.class.getName(), ask.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(AmbiguousQueryActivity.class, ask).setup().get();
		assertTrue(((TextView) page.findViewById(R.id.TextView01)).getText().toString().startsWith("purple monkey"));
		page.findViewById(R.id.checkbox).performClick();
		assertTrue(Settings.getBoolean("web_search_direct", false));
		page.findViewById(R.id.btn_go).performClick();
		assertEquals(ask.getStringExtra("url"), shadowOf(page).getNextStartedActivity().getDataString());

		browser = run(answer("WebSearchPage", "Search", "purple monkey", "Engine", "default", "unknown", "true"));
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
	}

	@Test
	public void answerQuestionShowsTheAnswerWithItsVariables() {
		Intent i = run(answer("AnswerQuestion", "Question", "what day is it", "Answer", "Today is {day}.", "URL",
				"http://127.0.0.1/a"));
		assertEquals(AnswersActivity.class.getName(), i.getComponent().getClassName());
		String day = new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date());
		Activity page = Robolectric.buildActivity(AnswersActivity.class, i).setup().get();
		assertEquals("Today is " + day + ".", ((TextView) page.findViewById(R.id.text_answer)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.text_question)).getText().toString().contains("what day is it"));

		// read aloud on request, by the device's speech engine
		page.findViewById(R.id.btn_read).performClick();
		idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		assertTrue(shadowOf(tts).getSpokenTextList().toString(),
				shadowOf(tts).getSpokenTextList().contains("Today is " + day + "."));
	}

	@Test
	public void aServerMessageWithoutATypeIsTakenAsAWarning() {
		assertNull(run(answer("ShowMessage", "Message", "Service busy, try again later")));
	}

	@Test
	public void aYesNoMessageLeftToTheDefaultHandlerNeedsNoDispatcher() {
		Action message = new SRResponseParser().parseResponseXml(answer("ShowMessage", "Type", "yesnodialog", "Message",
				"Open settings?")).getActionList().getActionByName("ShowMessage");
		// as RecognitionManager calls it when its result dispatcher declines the answer
		Intent i = new ShowMessageHandler().execute(message);
		assertEquals(YesNoDialogActivity.class.getName(), i.getComponent().getClassName());
	}

	private static void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void addressBookOpensTheMatchingContactCardOrSaysNoneFound() {
		new ContactMatcher(null, app, null); // takes the matches an earlier test left for its screen
		FakeContactsProvider.install();
		FakeContactsProvider.addContact(42, "Ann", "Lee", Phone.TYPE_MOBILE, "5551234");
		Intent i = run(answer("AddressBook", "Action", "open", "Query", "Ann Lee"));
		assertEquals(ViewContactActivity.class.getName(), i.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(ViewContactActivity.class, i).setup().get();
		idle();
		assertEquals("content://com.android.contacts/contacts/42", shadowOf(page).getNextStartedActivity().getDataString());
		assertTrue(page.isFinishing());

		i = run(answer("AddressBook", "Action", "open", "Query", "Zed Quux"));
		page = Robolectric.buildActivity(ViewContactActivity.class, i).setup().get();
		idle();
		assertEquals(app.getString(R.string.view_contact_no_contact_found), ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void launchAppByComponentByLabelOrFallsBack() {
		Intent i = run(answer("LaunchApp", "AppName", "Clock", "ExecPackage", "com.example.clock", "ExecName",
				"com.example.clock.Main"));
		assertEquals(new ComponentName("com.example.clock", "com.example.clock.Main"), i.getComponent());

		installLauncherApp("com.example.calc", "com.example.calc.CalcActivity", "Calculator");
		i = run(answer("LaunchApp", "AppName", "notes|calculator"));
		assertEquals(new ComponentName("com.example.calc", "com.example.calc.CalcActivity"), i.getComponent());
		// the handler's confirmation, queued with VVSDispatcher.addTTS, is spoken
		run(answer("LaunchApp", "AppName", "calculator", "TTS", "Opening the calculator"));
		idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		idle();
		assertTrue(shadowOf(tts).getSpokenTextList().toString(),
				shadowOf(tts).getSpokenTextList().contains("Opening the calculator,"));

		// not installed: maps falls back to a map, else the server's page, else a toast
		i = run(answer("LaunchApp", "AppName", "maps"));
		assertEquals("geo:0,0?q=", i.getDataString());
		i = run(answer("LaunchApp", "AppName", "frobnicator", "NotFoundUrl", "http://127.0.0.1/get"));
		assertEquals("http://127.0.0.1/get", i.getDataString());
		assertNull(run(answer("LaunchApp", "AppName", "frobnicator")));
		assertEquals(app.getString(R.string.launchhandler_appnotsupported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void intentActionStartsOrBroadcastsWhatTheServerDescribes() {
		Intent i = run(answer("Intent", "IntentName", "android.intent.action.DIAL", "IntentArgument", "tel:5551234",
				"IntentPackage", "com.example.dialer", "IntentClass", "com.example.dialer.Dial", "extra:mode", "quick"));
		assertEquals("android.intent.action.DIAL", i.getAction());
		assertEquals("tel:5551234", i.getDataString());
		assertEquals("com.example.dialer.Dial", i.getComponent().getClassName());
		assertEquals("quick", i.getStringExtra("mode"));

		// navigation without the maps app: a map of the place
		i = run(answer("Intent", "IntentName", "android.intent.action.VIEW", "IntentArgument",
				"google.navigation:q=main street"));
		assertEquals("geo:0,0?q=main+street", i.getDataString());

		assertNull(run(answer("Intent", "IntentName", "com.example.PING", "IntentType", "Broadcast")));
		assertEquals("com.example.PING", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void noteMediaAndTranslate() {
		Intent i = run(answer("NoteToSelfPage", "Message", "buy milk", "Type", "memo"));
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("buy milk", i.getStringExtra(Intent.EXTRA_TEXT));

		// no player or translator installed: told so, nothing started
		assertNull(run(answer("PlayMedia", "Type", "Music:External")));
		assertEquals(app.getString(R.string.music_player_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(run(answer("Translate", "Type", "External")));
		assertEquals(app.getString(R.string.translate_app_not_supported), ShadowToast.getTextOfLatestToast());

		installActionHandler("android.intent.action.MUSIC_PLAYER");
		assertEquals("android.intent.action.MUSIC_PLAYER", run(answer("PlayMedia", "Type", "Music:External")).getAction());
		installActionHandler(app.getString(R.string.samsung_radio_player));
		assertEquals(1, run(answer("PlayMedia", "Type", "Radio:External")).getIntExtra("state", 0));
	}

	@Test
	public void deviceControlAndPages() {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		bt.disable();
		assertNull(run(answer("LPAction", "Action", "bluetooth:enable")));
		assertTrue(bt.isEnabled());
		assertNull(run(answer("LPAction", "Action", "bluetooth:toggle")));
		assertFalse(bt.isEnabled());

		// SafeReader on and off, through its service as SafeReaderProxy binds it
		SafeReaderService service = Robolectric.setupService(SafeReaderService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SafeReaderService.class),
				service.onBind(new Intent(app, SafeReaderService.class)));
		assertNull(run(answer("LPAction", "Action", "safereader:enable")));
		idle();
		assertTrue(service.isSafeReaderOn());
		assertTrue(Settings.isSafeReaderEnabled());
		assertNull(run(answer("LPAction", "Action", "safereader:disable")));
		idle();
		assertFalse(service.isSafeReaderOn());
		assertFalse(Settings.isSafeReaderEnabled());

		assertEquals(CarActivity.class.getName(), run(answer("LPAction", "Action", "carmode:start")).getComponent().getClassName());
		Intent home = run(answer("ShowPage", "PageId", "home", "Type", "builtin"));
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("com.belviren.client.EXTRA_SUPRESS_AUTO_LISTEN", false));
		assertEquals(SettingsScreen.class.getName(),
				run(answer("ShowPage", "PageId", "options", "Type", "builtin")).getComponent().getClassName());
	}

	@Test
	public void serverPushesConfigUpdateAndYesNoPrompt() {
		run(answer("SetConfig", "Config",
				"&lt;VLConfig&gt;&lt;Setting Name=\"web_search_engine\"&gt;yahoo&lt;/Setting&gt;&lt;/VLConfig&gt;"));
		assertEquals("yahoo", Settings.getBrowser());

		String update = "<update><client-version latest=\"99.0.0.1\"/><message>New version</message>"
				+ "<client-download-url>http://127.0.0.1/get</client-download-url><banner-text>Update</banner-text>"
				+ "<button-text>Get it</button-text></update>";
		run(answer("SetUpdate", "Update", update.replace("<", "&lt;").replace(">", "&gt;")));
		assertEquals(update, Settings.getString("update_info_xml", ""));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("http://127.0.0.1/get", shadowOf(n.contentIntent).getSavedIntent().getDataString());

		Intent prompt = run(answer("ShowMessage", "Type", "yesnodialog", "Message", "Open settings?", "YesButtonLabel", "Yes",
				"YesButtonAction", "action:ShowPage?PageId=options&amp;Type=builtin", "NoButtonLabel", "No",
				"NoButtonAction", "http://127.0.0.1/why"));
		assertEquals(YesNoDialogActivity.class.getName(), prompt.getComponent().getClassName());
		Robolectric.buildActivity(YesNoDialogActivity.class, prompt).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SettingsScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a plain URL on a button opens in the browser
		Robolectric.buildActivity(YesNoDialogActivity.class, prompt).setup();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/why", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
