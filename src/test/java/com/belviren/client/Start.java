package com.belviren.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.belviren.client.car.CarIntroTest;
import com.belviren.client.contacts.FakeContactsProvider;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.safereader.SafeReaderService;
import com.belviren.client.settings.Settings;
import com.belviren.client.settings.safereader.EmailAccountListScreen;
import com.belviren.client.util.FakeSmsProvider;
import com.belviren.stubs.EventLogServerStub;
import com.belviren.stubs.LMDCServerStub;
import com.belviren.stubs.LMTTServerStub;
import com.belviren.stubs.RecognitionServerStub;
import com.belviren.stubs.SuggestServerStub;
import com.belviren.stubs.TTSServerStub;
import com.belviren.stubs.localsearch.LocalSearchServer;
import com.belviren.stubs.social.FoursquareServer;
import com.belviren.stubs.social.SocialNetwork;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The program's start (README, "Start"); not a test, its name matches none of surefire's test
 * patterns. It starts the server stand-ins, points the program's host settings at them in its
 * settings file, creates the application from the manifest and the launcher activity through its
 * MAIN/LAUNCHER intent, as Android would, and then prints the texts each screen shows and saves a
 * picture of it (target/start-N.png). On the first run the terms show; they are accepted (or
 * declined with -Dterms=decline). With -Dsay="words", the words are spoken: the first-run guide is
 * skipped, the microphone tapped, a spoken-like tone fed to the recorder and the words to the
 * recognition stand-in, and what the program did is printed: the screen or intent it opened and
 * what it said. Several utterances, " ; " between them, are said in turn, each into the screen
 * then on top (a car screen through its own Tap and speak).
 */
@RunWith(RobolectricTestRunner.class)
// The car intro shows the wallpaper; Robolectric's wallpaper shadow needs a class SDK 35 lacks.
@Config(qualifiers = "w360dp-h640dp", shadows = CarIntroTest.NoWallpaper.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyLoad.ON)
public class Start {

	private static final Pattern TTS_BODY = Pattern.compile("<Body>(.*?)</Body>", Pattern.DOTALL);

	private int pictures = 0;

	private TTSServerStub tts;

	private LMTTServerStub lmtt;

	private EventLogServerStub eventLog;

	private LocalSearchServer localSearch;

	private FoursquareServer foursquare;

	/** Posts seen on Twitter, Facebook, and check-ins on Foursquare. */
	private final int[] postsSeen = new int[3];

	private int lmttHeard = 0;

	private int eventLogHeard = 0;

	private int ttsHeard = 0;

	private int deviceHeard = 0;

	private int toastsSeen = 0;

	private int notificationsSeen = 0;

	private int reportsSeen = 0;

	/** The screen last resumed: the one on top. */
	private Activity onTop;

	/** The screens created, with their controllers. */
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new LinkedHashMap<>();

	private ShadowSmsManager.TextSmsParams smsSeen;

	/** The page the web view on top shows, as the start fetched it in the browser's place. */
	private WebPage page;

	/** A fetched page: its web view and address, its text, and its form's method, action and fields. */
	private static class WebPage {
		WebView view;
		/** The address the web view was asked to load, and the one the text came from. */
		String loaded;
		URL url;
		String text;
		String method = "get";
		String action = "";
		/** The form's inputs by name, with their values; the text boxes among them, and its button. */
		final Map<String, String> fields = new LinkedHashMap<>();
		final List<String> boxes = new ArrayList<>();
		String submit;
	}

	@Test
	public void start() throws Exception {
		String say = System.getProperty("say", "").trim();
		String menu = System.getProperty("menu", "").trim();
		boolean accept = !"decline".equals(System.getProperty("terms", "accept"));

		RecognitionServerStub recognition = RecognitionServerStub.start();
		tts = TTSServerStub.start();
		localSearch = LocalSearchServer.start(0);
		lmtt = LMTTServerStub.start();
		eventLog = EventLogServerStub.start();
		SuggestServerStub suggest = SuggestServerStub.start();
		LMDCServerStub lmdc = LMDCServerStub.start();
		foursquare = FoursquareServer.start(0);
		try {
			Map<String, String> hosts = new LinkedHashMap<String, String>();
			hosts.put("SERVER_NAME", recognition.getHost());
			hosts.put("TTS_HOST_NAME", tts.getHost());
			hosts.put("LOCALSEARCH_HOST_NAME", localSearch.getHost());
			hosts.put("LMTT_HOST_NAME", lmtt.getHost());
			hosts.put("EVENTLOG_HOST_NAME", eventLog.getHost());
			hosts.put("SUGGEST_HOST_NAME", suggest.getHost());
			hosts.put("UTTSCOOP_LMDC_HOST_NAME", lmdc.getHost());
			hosts.put("UTTSCOOP_LIST_HOST_NAME", lmdc.getHost());
			writeSettings(hosts);
			for (Map.Entry<String, String> host : hosts.entrySet()) {
				System.out.println("stand-in " + host.getKey() + " = " + host.getValue());
			}
			// The user's accounts on the social networks' stand-ins.
			SocialNetwork.TWITTER.setAccount("belviren.fan", "beach-day", "Belviren Fan");
			SocialNetwork.FACEBOOK.setAccount("belviren.fan", "beach-day", "Belviren Fan");
			foursquare.setAccount("belviren.fan", "beach-day", "Belviren", "Fan");
			System.out.println("stand-in Twitter, Facebook, Foursquare (127.0.0.1:" + foursquare.getPort()
					+ "): account belviren.fan, password beach-day");
			// What the microphone hears; sounds and clips last 200 ms under the shadow player.
			Microphone.install();
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

			// The application, as the manifest names it; onCreate reads the settings written above.
			Application app = RuntimeEnvironment.getApplication();
			System.out.println("application: " + app.getClass().getName());
			if (!recognition.getHost().equals(SRServerDetails.getServerName())
					|| !suggest.getHost().equals(SRServerDetails.getSuggestServerName())) {
				throw new IllegalStateException("the program did not read the host settings");
			}

			// The network, as a device on Wi-Fi describes it.
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);

			// The phone's id (IMEI).
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");

			// The Market app and its billing service (the stand-in, which takes no money).
			PackageInfo vending = new PackageInfo();
			vending.packageName = "com.android.vending";
			shadowOf(app.getPackageManager()).installPackage(vending);
			MarketBillingService market = Robolectric.setupService(MarketBillingService.class);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(MarketBillingService.BIND_ACTION).setPackage(vending.packageName),
					new ComponentName(vending.packageName, MarketBillingService.class.getName()), market.onBind(null));

			// The phone's text message store; the phone is on its charger.
			Robolectric.setupContentProvider(FakeSmsProvider.class, "sms");
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1)
					.putExtra("level", 80).putExtra("scale", 100));

			// The phone's contacts.
			FakeContactsProvider.install();
			FakeContactsProvider.addContact(1, "Dana", "Scully", Phone.TYPE_MOBILE, "617-555-0101", Phone.TYPE_HOME, "617-555-0102");
			FakeContactsProvider.addContact(2, "Alex", "Murphy", Phone.TYPE_WORK, "617-555-0201");
			FakeContactsProvider.addEmail(1, "Dana Scully", "dana.scully@example.com");
			FakeContactsProvider.addEmail(2, "Alex Murphy", "alex.murphy@example.com");
			System.out.println("contacts: Dana Scully (mobile, home, email), Alex Murphy (work, email)");

			// Where the phone is: its last network fix, in Boston.
			Location here = new Location(LocationManager.NETWORK_PROVIDER);
			here.setLatitude(42.3601);
			here.setLongitude(-71.0589);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);

			// The launcher, as a home screen finds it.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
			if (launchers.isEmpty()) {
				throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
			}
			String launcher = launchers.get(0).activityInfo.name;
			System.out.println("launcher: " + launcher);
			Intent launch = new Intent(main).setClassName(app, launcher).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup();
			Activity activity = controller.get();
			controllers.put(activity, controller);
			settle(1000);
			show("started", activity);

			AlertDialog terms = shownAlertDialog();
			if (terms != null) {
				Button answer = terms.getButton(accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
				System.out.println("tap: " + answer.getText());
				answer.performClick();
				settle(1500);
				if (activity.isFinishing()) {
					printNews();
					System.out.println("finished: " + activity.getClass().getName());
					return;
				}
				show("terms answered", activity);
			}

			// Messages come in first, which the words said may answer.
			String sms = System.getProperty("sms", "").trim(), email = System.getProperty("email", "").trim();
			if (!sms.isEmpty() || !email.isEmpty()) {
				readAloud(controller, sms, email);
			}
			// Actions the server pushes with its next answer: "Name Param=value ..." (" ; " between them).
			String push = System.getProperty("push", "").trim();
			for (String action : push.isEmpty() ? new String[0] : push.split("\\s+;\\s+")) {
				String[] parts = action.split("\\s+(?=[A-Za-z][\\w:-]*=[^\"])");
				System.out.println("push: " + action);
				recognition.push(parts[0], Arrays.copyOfRange(parts, 1, parts.length));
			}
			printSettings(push);
			if (!say.isEmpty()) {
				sayInTurn(controller, recognition, say);
			}
			printSettings(push);
			if (!menu.isEmpty()) {
				pickMenuItem(controller, menu);
			}
		} finally {
			foursquare.stop();
			lmdc.stop();
			suggest.stop();
			eventLog.stop();
			lmtt.stop();
			localSearch.stop();
			tts.stop();
			recognition.stop();
		}
	}

	/** The settings a pushed configuration names (Setting Name="..."), as the program reads them. */
	private static void printSettings(String push) {
		Matcher named = Pattern.compile("<Setting Name=\"([^\"]+)\"").matcher(push);
		while (named.find()) {
			System.out.println("setting " + named.group(1) + " = " + Settings.getString(named.group(1), null));
		}
	}

	/** Taps the first-run guide's Skip, when it shows. */
	private static void skipGuide() throws InterruptedException {
		View skip = findInWindows(R.id.skip_btn);
		if (skip != null) {
			System.out.println("tap: " + ((TextView) skip).getText());
			skip.performClick();
			settle(1000);
		}
	}

	/**
	 * Says the utterances given with " ; " between them, each into the screen then on top: the
	 * first into the home screen once its guide is skipped, each next one into the screen it led
	 * to, through that screen's own listening control unless it already listens (a car screen
	 * listens after its question). Screens opened meanwhile are created over it; an intro's Done is
	 * tapped when it shows. A text handed to the radio is reported sent. "type: words" types into
	 * the focused or next empty box, "tap: text" taps the text in the window on top once it shows,
	 * "back" presses Back, "sms: +15551234567 words" delivers an SMS.
	 */
	private void sayInTurn(ActivityController<? extends Activity> controller, RecognitionServerStub recognition,
			String say) throws Exception {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
				onTop = a;
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		// The home screen resumed before the callback came.
		onTop = controller.get();
		String[] utterances = say.split("\\s+;\\s+");
		skipGuide();
		sayInto(controller.get(), recognition, utterances[0]);
		for (int i = 1; i < utterances.length; i++) {
			if (utterances[i].startsWith("type: ")) {
				type(followScreens(), utterances[i].substring(6));
			} else if (utterances[i].startsWith("tap: ")) {
				tap(controllers.get(awaitText(utterances[i].substring(5))), utterances[i].substring(5));
			} else if (utterances[i].equals("back")) {
				back(followScreens());
			} else if (utterances[i].startsWith("sms: ")) {
				deliverSms(utterances[i].substring(5));
				show("sms received", onTop);
			} else {
				sayInto(followScreens(), recognition, utterances[i]);
			}
		}
		// What the last screen opened (a call that a dial screen starts).
		followScreens();
	}

	/** Back: the dialog on show over the screen is cancelled, or else the screen is left. */
	private void back(Activity top) throws Exception {
		System.out.println("back");
		Dialog dialog = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			dialog = d.isShowing() && ownerOf(d.getWindow().getDecorView()) == top ? d : dialog;
		}
		if (dialog != null) {
			dialog.onBackPressed();
		} else {
			top.onBackPressed();
		}
		settle(1000);
		show("back", followScreens());
	}

	/** The screen on top once the screens opened are created and an intro's Done is tapped. */
	private Activity followScreens() throws Exception {
		for (int steps = 0; steps < 10; steps++) {
			uncover();
			Activity top = onTop;
			Intent screen = printOpened(top);
			if (screen != null) {
				openScreen(screen);
				continue;
			}
			View done = top.findViewById(R.id.done);
			if (done == null || top.isFinishing()) {
				return top;
			}
			for (int i = 0; i < 300 && !done.isShown(); i++) {
				settle(200);
			}
			System.out.println("tap: " + ((TextView) done).getText());
			done.performClick();
			settle(1000);
		}
		return onTop;
	}

	/** A screen on top that finished goes, and the one below comes back, as Android resumes it. */
	private void uncover() {
		while (onTop.isFinishing() && controllers.containsKey(onTop)) {
			Activity finished = onTop;
			controllers.remove(finished).close();
			ActivityController<? extends Activity> below = null;
			for (ActivityController<? extends Activity> c : controllers.values()) {
				below = c.get().isFinishing() ? below : c;
			}
			if (below == null) {
				return;
			}
			// its result, when the screen below started it for one
			Map<?, ?> forResult = ReflectionHelpers.getField(Shadow.extract(
					((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()), "intentRequestCodeMap");
			if (forResult.containsKey(new Intent.FilterComparison(finished.getIntent()))) {
				shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
			}
			String state = String.valueOf((Object) ReflectionHelpers.getField(below, "currentState"));
			if (state.equals("STOPPED")) {
				below.restart();
			}
			if (state.equals("RESUMED")) {
				onTop = below.get();
			} else {
				below.resume();
			}
		}
	}

	/**
	 * Says the words into the screen: its listening control is tapped unless it listens already,
	 * the microphone hears the voice-like tone, and what the program did is printed once it
	 * answered and did it (a screen opened, or the screen listens again, or a while passed).
	 */
	private void sayInto(Activity top, RecognitionServerStub recognition, String words) throws Exception {
		recognition.setNextWords(words);
		int before = recognition.getRecognitionCount();
		View listening = top.findViewById(R.id.during_reco_layout);
		if (listening == null || !listening.isShown()) {
			View control = null;
			for (int id : new int[] { R.id.reco_btn_speak, R.id.reco_btn_speak_with_label, R.id.btn_speak_mic }) {
				View v = top.findViewById(id);
				if (v != null && v.isShown()) {
					control = v;
				}
			}
			if (control == null) {
				System.out.println("no listening control on " + top.getClass().getSimpleName() + "; not said: " + words);
				return;
			}
			System.out.println("tap: " + (control instanceof TextView ? ((TextView) control).getText() : "the microphone"));
			control.performClick();
		}
		System.out.println("say: " + words);
		settle(500);
		show("listening", top);
		Microphone.speak();
		for (int i = 0; i < 300 && recognition.getRecognitionCount() == before; i++) {
			settle(100);
		}
		afterAnswer(top, "after speaking");
	}

	/**
	 * Types the text into the focused or next empty box of the window on top (the dialog shown last,
	 * or the screen, or the form of the page in its web view); once the dialog has no empty box
	 * left, its positive button is tapped.
	 */
	private void type(Activity top, String text) throws Exception {
		AlertDialog dialog = shownAlertDialog();
		if (page != null && page.view == findView(top.getWindow().getDecorView(), WebView.class)
				&& (dialog == null || ownerOf(dialog.getWindow().getDecorView()) != top)) {
			typeIntoPage(top, text);
			return;
		}
		List<TextView> boxes = new ArrayList<TextView>();
		findEditTexts((dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView(), boxes);
		TextView box = null;
		for (TextView b : boxes) {
			if (b.length() == 0 && (box == null || b.isFocused())) {
				box = b;
			}
		}
		if (box == null) {
			System.out.println("no empty text box on show; not typed: " + text);
			return;
		}
		System.out.println("type: " + text);
		box.requestFocus();
		box.setText(text);
		if (dialog == null || boxes.stream().anyMatch(b -> b.length() == 0)) {
			settle(500);
			show("typed", top);
			return;
		}
		Button go = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		System.out.println("tap: " + go.getText());
		go.performClick();
		afterAnswer(top, "after typing");
	}

	private static final Pattern TAG = Pattern.compile("<(form|input)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);

	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*\"([^\"]*)\"");

	/**
	 * What a browser does for the web view, which Robolectric's does not: the page it last loaded
	 * is fetched (through the program's URL handlers) and read, once for each load.
	 */
	private void loadPage(WebView view) throws Exception {
		String address = shadowOf(view).getLastLoadedUrl();
		if (address == null || page != null && page.view == view && address.equals(page.loaded)) {
			return;
		}
		URL url = new URL(address);
		page = readPage(view, address, url, (HttpURLConnection) url.openConnection());
	}

	/** The page an answer holds: its text and its form. */
	private static WebPage readPage(WebView view, String loaded, URL url, HttpURLConnection answer) throws Exception {
		WebPage read = new WebPage();
		read.view = view;
		read.loaded = loaded;
		read.url = url;
		int code = answer.getResponseCode();
		String html;
		try (InputStream in = code < 400 ? answer.getInputStream() : answer.getErrorStream()) {
			html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		read.text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
		Matcher tag = TAG.matcher(html);
		while (tag.find()) {
			Map<String, String> attributes = new LinkedHashMap<>();
			Matcher a = ATTRIBUTE.matcher(tag.group(2));
			while (a.find()) {
				attributes.put(a.group(1).toLowerCase(Locale.US), Html.fromHtml(a.group(2), Html.FROM_HTML_MODE_LEGACY).toString());
			}
			String type = attributes.getOrDefault("type", "text").toLowerCase(Locale.US);
			if (tag.group(1).equalsIgnoreCase("form")) {
				read.method = attributes.getOrDefault("method", "get");
				read.action = attributes.getOrDefault("action", "");
			} else if (type.equals("submit")) {
				read.submit = attributes.getOrDefault("value", "Submit");
			} else if (attributes.containsKey("name")) {
				read.fields.put(attributes.get("name"), attributes.getOrDefault("value", ""));
				if (!type.equals("hidden")) {
					read.boxes.add(attributes.get("name"));
				}
			}
		}
		return read;
	}

	/** Prints the page's text and its form's boxes and button. */
	private void printPage() {
		System.out.println("  [web page " + page.url + "]");
		for (String line : page.text.split("\n+")) {
			System.out.println("    " + line.trim());
		}
		for (String box : page.boxes) {
			System.out.println("    box " + box + ": " + page.fields.get(box));
		}
		if (page.submit != null) {
			System.out.println("    button: " + page.submit);
		}
	}

	/**
	 * Types the text into the page's next empty box; once none is empty, the form is sent as a
	 * browser sends it, and the address it is sent on to goes to the web view's client.
	 */
	private void typeIntoPage(Activity top, String text) throws Exception {
		String box = page.boxes.stream().filter(b -> page.fields.get(b).isEmpty()).findFirst().orElse(null);
		if (box == null) {
			System.out.println("no empty box on the page; not typed: " + text);
			return;
		}
		System.out.println("type: " + text);
		page.fields.put(box, text);
		if (page.boxes.stream().anyMatch(b -> page.fields.get(b).isEmpty())) {
			show("typed", top);
			return;
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : page.fields.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		boolean post = page.method.equalsIgnoreCase("post");
		URL action = new URL(page.url, page.action);
		URL to = post ? action : new URL(action, "?" + form);
		System.out.println("tap: " + page.submit + " (" + (post ? "POST " : "GET ") + to + ")");
		HttpURLConnection answer = (HttpURLConnection) to.openConnection();
		answer.setInstanceFollowRedirects(false);
		if (post) {
			answer.setDoOutput(true);
			answer.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = answer.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		String location = answer.getHeaderField("Location");
		if (answer.getResponseCode() / 100 == 3 && location != null) {
			location = new URL(to, location).toString();
			System.out.println("web page sent on to: " + location);
			WebViewClient client = shadowOf(page.view).getWebViewClient();
			if (!client.shouldOverrideUrlLoading(page.view, location)) {
				client.onPageStarted(page.view, location, null);
				page.view.loadUrl(location);
			}
		} else {
			page = readPage(page.view, page.loaded, to, answer);
		}
		settle(1500);
		show("form sent", followScreens());
	}

	private static void findEditTexts(View v, List<TextView> boxes) {
		if (v instanceof EditText && v.isShown()) {
			boxes.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			findEditTexts(((ViewGroup) v).getChildAt(i), boxes);
		}
	}

	/**
	 * Waits while the answer is carried out (until a screen opens, the screen asks and listens
	 * again, or ten seconds pass), then prints what the program did and shows the screen.
	 */
	private void afterAnswer(Activity top, String moment) throws Exception {
		View listening = top.findViewById(R.id.during_reco_layout);
		settle(1000);
		for (int i = 0; i < 50 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
				&& !(listening != null && listening.isShown() && top.findViewById(R.id.done_btn).isEnabled()); i++) {
			settle(200);
			paint(top);
			reportSms();
		}
		Intent screen = printOpened(top);
		printNews();
		show(moment, top);
		if (screen != null) {
			openScreen(screen);
		}
	}

	/** Draws the screen as the display would each frame (Robolectric draws only when asked). */
	private static void paint(Activity top) {
		View decor = top.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** A text handed to the radio is reported sent, as a network would. */
	private void reportSms() throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		if (sms != null && sms != smsSeen) {
			smsSeen = sms;
			System.out.println("sms: to " + sms.getDestinationAddress() + ": " + sms.getText());
			if (sms.getSentIntent() != null) {
				sms.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
				settle(500);
			}
			try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
					android.net.Uri.parse("content://sms"), new String[] { "address", "body" }, "type = 2", null, null)) {
				while (c != null && c.moveToNext()) {
					System.out.println("sent messages: to " + c.getString(0) + ": " + c.getString(1));
				}
			}
		}
	}

	/** Prints the intents started since last time; returns the last one of a screen of this program. */
	private static Intent printOpened(Activity from) {
		Intent started, screen = null;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("opened: " + describe(started));
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(from.getPackageName())) {
				screen = started;
			}
		}
		return screen;
	}

	/** The screen, created as Android would from the intent, over the one on top. */
	private ActivityController<? extends Activity> openScreen(Intent screen) throws Exception {
		ActivityController<? extends Activity> next = Robolectric.buildActivity(
				Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup();
		controllers.put(next.get(), next);
		settle(3000);
		show("opened", next.get());
		return next;
	}

	/**
	 * Opens the options menu and picks the item with the given title, as a user does, then taps the
	 * items after it in its screens ("Info > About Belviren"). The developer items show once the
	 * microphone and then the in-car button have been held.
	 */
	private void pickMenuItem(ActivityController<? extends Activity> controller, String menu) throws Exception {
		String[] path = menu.split(">");
		String title = path[0].trim();
		Activity activity = controller.get();
		skipGuide();
		MenuItem item = findMenuItem(activity, title);
		if (item == null) {
			for (int id : new int[] { R.id.btn_speak_mic, R.id.btn_incar }) {
				View v = activity.findViewById(id);
				System.out.println("hold: " + (v instanceof TextView ? ((TextView) v).getText() : activity.getResources().getResourceEntryName(id)));
				v.performLongClick();
			}
			item = findMenuItem(activity, title);
		}
		if (item == null) {
			throw new IllegalStateException("the menu has no item " + title);
		}
		System.out.println("menu: " + item.getTitle());
		activity.onOptionsItemSelected(item);
		settle(1500);
		ActivityController<? extends Activity> screen = showOpened(controller);
		for (int i = 1; i < path.length && screen != null; i++) {
			screen = tap(screen, path[i].trim());
		}
	}

	private static MenuItem findMenuItem(Activity activity, String title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		MenuItem found = null;
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			if (menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) {
				found = menu.getItem(i);
			}
		}
		System.out.println("menu items: " + String.join(", ", titles));
		return found;
	}

	/**
	 * Prints the screens and intents the program opened, then shows its own screen over this one.
	 *
	 * @return that screen's controller, or null when it opened none
	 */
	private ActivityController<? extends Activity> showOpened(ActivityController<? extends Activity> controller)
			throws Exception {
		Intent screen = printOpened(controller.get());
		printNews();
		if (screen == null) {
			return null;
		}
		controller.pause();
		ActivityController<? extends Activity> next = openScreen(screen);
		controller.stop();
		return next;
	}

	/**
	 * Taps the shown view with the given text, or the row of the screen's list that holds it (such
	 * as a preference), scrolled to, as a user does, and shows the screen it opens.
	 */
	private ActivityController<? extends Activity> tap(ActivityController<? extends Activity> controller, String text)
			throws Exception {
		View decor = windowOnTop(controller.get());
		View view = findText(decor, text);
		AdapterView<?> list = findList(decor);
		int position = -1;
		if (view != null) {
			View row = view;
			while (row.getParent() instanceof View && row.getParent() != list) {
				row = (View) row.getParent();
			}
			if (row.getParent() == list) {
				view = row;
				position = list.getPositionForView(row);
			}
		} else if ((position = rowWithText(list, text)) >= 0) {
			view = list.getAdapter().getView(position, null, list);
		}
		if (view == null) {
			throw new IllegalStateException("the screen shows no " + text);
		}
		System.out.println("tap: " + text);
		if (position >= 0) {
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		settle(1500);
		reportSms();
		ActivityController<? extends Activity> next = showOpened(controller);
		if (next == null) {
			show("tapped", controller.get());
		}
		return next != null ? next : controller;
	}

	/** The window on top: a dialog over the screen (such as a preference screen within it), or the screen. */
	private static View windowOnTop(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root.isShown() && ownerOf(root) == screen && root.getLayoutParams() instanceof WindowManager.LayoutParams
					&& ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION) {
				decor = root;
			}
		}
		return decor;
	}

	/**
	 * The screen on top once it shows the text, in its window on top or a row of its list, as a
	 * user waits for it while the program is at work (up to ten seconds).
	 */
	private Activity awaitText(String text) throws Exception {
		for (int wait = 0;; wait++) {
			Activity top = followScreens();
			View decor = windowOnTop(top);
			if (findText(decor, text) != null || rowWithText(findList(decor), text) >= 0 || wait == 50) {
				return top;
			}
			settle(200);
		}
	}

	/** The position of the list's first row that shows the text, or -1. */
	private static int rowWithText(AdapterView<?> list, String text) {
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (findText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	private static AdapterView<?> findList(View v) {
		return findView(v, AdapterView.class);
	}

	/** The first view of the kind in the tree, the root first. */
	private static <T extends View> T findView(View v, Class<T> kind) {
		if (kind.isInstance(v)) {
			return kind.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = findView(((ViewGroup) v).getChildAt(i), kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text)
				|| text.equalsIgnoreCase(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * SafeReader reads messages aloud (-Dsms="+15551234567 words", -Demail="subject"). For email, a
	 * GreenMail IMAP server on loopback holds the user's mailbox, and the account is added in the
	 * settings' email account screens, which check it with the server. SafeReader is turned on with
	 * the home screen's button; then the SMS comes as the phone broadcasts it, the email reaches the
	 * mailbox, and what the program says is printed.
	 */
	private void readAloud(ActivityController<? extends Activity> controller, String sms, String email) throws Exception {
		// The service the application started, which the button's requests reach.
		SafeReaderService service = (SafeReaderService) services.get(SafeReaderService.class.getName()).get();
		skipGuide();
		GreenMail mail = null;
		try {
			GreenMailUser user = null;
			if (!email.isEmpty()) {
				mail = new GreenMail(new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort());
				mail.start();
				user = mail.setUser("driver@example.com", "driver", "road-trip");
				System.out.println("stand-in mail server (IMAP) = 127.0.0.1:" + mail.getImap().getPort()
						+ ", mailbox driver@example.com");
				addEmailAccount(mail.getImap().getPort());
			}
			System.out.println("tap: SafeReader");
			controller.get().findViewById(R.id.btn_safereader).performClick();
			settle(2000);
			printNews();
			System.out.println("SafeReader on: " + service.isSafeReaderOn() + ", notification: "
					+ (shadowOf(service).getLastForegroundNotification() != null));
			if (!sms.isEmpty()) {
				deliverSms(sms);
			}
			if (user != null) {
				System.out.println("email to driver@example.com from Dana <dana@example.com>: " + email);
				String raw = "From: Dana <dana@example.com>\r\nSubject: " + email + "\r\nDate: "
						+ new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
								.format(new Date()) + "\r\n\r\nThe tickets are at the box office.\r\n";
				user.deliver(new MimeMessage(Session.getInstance(new Properties()),
						new ByteArrayInputStream(raw.getBytes(StandardCharsets.ISO_8859_1))));
				// The program checks the mailbox every 30 s (settings' default).
				awaitSpeech(60000);
			}
			show("SafeReader", controller.get());
		} finally {
			if (mail != null) {
				mail.stop();
			}
		}
	}

	/**
	 * An SMS ("+15551234567 words": sender, then text) comes as the phone broadcasts it
	 * (SMS_RECEIVED with a PDU), and goes into the inbox of the phone's text message store, as
	 * the phone's messaging app would put it; what is said of it is printed.
	 */
	private void deliverSms(String sms) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] parts = sms.split("\\s+", 2);
		String text = parts.length > 1 ? parts[1] : "";
		System.out.println("sms from " + parts[0] + ": " + text);
		Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		received.putExtra("pdus", new Object[] { smsPdu(parts[0], text) });
		app.sendBroadcast(received);
		ContentValues inbox = new ContentValues();
		inbox.put("address", parts[0]);
		inbox.put("body", text);
		inbox.put("date", System.currentTimeMillis());
		app.getContentResolver().insert(Uri.parse("content://sms/inbox"), inbox);
		awaitSpeech(10000);
	}

	/** Settings' email accounts: Add, "Other" (a server set by hand), the fields typed, Next. */
	private void addEmailAccount(int port) throws Exception {
		Activity list = Robolectric.buildActivity(EmailAccountListScreen.class).setup().get();
		show("email accounts", list);
		list.findViewById(R.id.add_email_account).performClick();
		Activity providers = Robolectric.buildActivity(Class.forName(shadowOf(list).getNextStartedActivity()
				.getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
		show("provider", providers);
		ListView choices = (ListView) ((ViewGroup) providers.findViewById(android.R.id.content)).getChildAt(0);
		int other = choices.getAdapter().getCount() - 1;
		Object choice = choices.getAdapter().getItem(other);
		System.out.println("tap: " + (choice instanceof Map ? ((Map<?, ?>) choice).get("title") : choice));
		choices.performItemClick(null, other, other);
		Intent manual = shadowOf(providers).getNextStartedActivity();
		Activity add = Robolectric.buildActivity(Class.forName(manual.getComponent().getClassName())
				.asSubclass(Activity.class), manual).setup().get();
		settle(500);
		String[][] fields = { { "email", "driver@example.com" }, { "username", "driver" },
				{ "server", "127.0.0.1" }, { "port", Integer.toString(port) }, { "password", "road-trip" } };
		int[] ids = { R.id.txt_email_address, R.id.txt_username, R.id.txt_server, R.id.txt_port, R.id.txt_password };
		for (int i = 0; i < ids.length; i++) {
			System.out.println("type " + fields[i][0] + ": " + fields[i][1]);
			((EditText) add.findViewById(ids[i])).setText(fields[i][1]);
			settle(100);
		}
		show("account typed", add);
		System.out.println("tap: " + ((TextView) add.findViewById(R.id.button_next)).getText());
		add.findViewById(R.id.button_next).performClick();
		// Checked with the server meanwhile, under a progress dialog; refused, an error dialog shows.
		for (int i = 0; i < 100 && !add.isFinishing()
				&& (shownAlertDialog() == null || shownAlertDialog() instanceof ProgressDialog); i++) {
			settle(100);
		}
		if (!add.isFinishing()) {
			show("account refused", add);
		}
		Activity saved = Robolectric.buildActivity(EmailAccountListScreen.class).setup().get();
		show("email accounts", saved);
	}

	/** Waits until the program says something, then prints it. */
	private void awaitSpeech(long ms) throws Exception {
		int tts0 = tts.getRequestCount();
		TextToSpeech device = ShadowTextToSpeech.getLastTextToSpeechInstance();
		int device0 = device == null ? 0 : shadowOf(device).getSpokenTextList().size();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			settle(500);
			device = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts.getRequestCount() > tts0 || (device != null && shadowOf(device).getSpokenTextList().size() > device0)) {
				break;
			}
		}
		settle(1000);
		// A message read back goes to the TTS stand-in with its sender and subject before the body.
		Matcher sender = Pattern.compile("<Sender>(.*?)</Sender>(?:<Subject>(.*?)</Subject>)?")
				.matcher(String.valueOf(tts.getLastRequest()));
		if (tts.getRequestCount() > tts0 && sender.find()) {
			System.out.println("said (sender): " + sender.group(1)
					+ (sender.group(2) != null ? ", subject: " + sender.group(2) : ""));
		}
		printNews();
	}

	/** An SMS as the radio delivers it: one SMS-DELIVER PDU, GSM 7-bit text. */
	public static byte[] smsPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = from.replace("+", "");
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		digits = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit
		pdu.write(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00 }, 0, 7);
		pdu.write(text.length());
		int bits = 0;
		int acc = 0;
		for (char c : text.toCharArray()) {
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(acc & 0xff);
				acc >>>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			pdu.write(acc & 0xff);
		}
		return pdu.toByteArray();
	}

	/** Writes the host settings into the application's settings file before the application starts. */
	private static void writeSettings(Map<String, String> values) throws Exception {
		String pkg = "com.belviren.client";
		File dir = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg + "-dataDir").toFile(),
				"shared_prefs");
		dir.mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
		for (Map.Entry<String, String> e : values.entrySet()) {
			xml.append("    <string name=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</string>\n");
		}
		xml.append("</map>\n");
		Files.write(new File(dir, pkg + "_preferences.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the main looper for the given time, as the program's threads work meanwhile, and the
	 * services the program starts (itself or by an alarm that comes due), as Android would.
	 */
	private static void settle(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			runServices();
			Thread.sleep(20);
		}
	}

	/** The services running, by class name, bound to as well; alarms that come due go off. */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	private static int serviceStarts = 0;

	private static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
				alarms.fireAlarm(alarm);
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("service: " + describe(intent));
			if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
				// another app's, such as the Market's billing service, which is bound through its stand-in
				continue;
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			try {
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, service);
					// the program's binds reach this instance
					shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
							intent.getComponent(), service.get().onBind(intent));
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			service.withIntent(intent).startCommand(0, ++serviceStarts);
		}
	}

	/** The alert dialog on show that was shown last: the one on top. */
	private static AlertDialog shownAlertDialog() {
		AlertDialog last = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				last = (AlertDialog) d;
			}
		}
		return last;
	}

	private static View findInWindows(int id) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Prints what the program said since last time, through the TTS stand-in (its last request when
	 * there were several) or the device's speech engine, the uploads the LMTT and event-log
	 * stand-ins got, the reports the local-search stand-in got, its notifications and its latest
	 * toast.
	 */
	private void printNews() {
		int requests = tts.getRequestCount();
		if (requests > ttsHeard) {
			Matcher m = TTS_BODY.matcher(String.valueOf(tts.getLastRequest()));
			System.out.println("said" + (requests - ttsHeard > 1 ? " (last of " + (requests - ttsHeard) + ")" : "")
					+ ": " + (m.find() ? m.group(1) : ""));
			ttsHeard = requests;
		}
		TextToSpeech device = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (device != null) {
			List<String> spoken = shadowOf(device).getSpokenTextList();
			for (; deviceHeard < spoken.size(); deviceHeard++) {
				System.out.println("said (device): " + spoken.get(deviceHeard));
			}
		}
		if (lmtt.getRequests().size() > lmttHeard) {
			lmttHeard = lmtt.getRequests().size();
			System.out.println("contact names uploaded (LMTT stand-in holds " + lmtt.getContactNames().size() + ")");
		}
		if (eventLog.getRequests().size() > eventLogHeard) {
			eventLogHeard = eventLog.getRequests().size();
			System.out.println("usage log uploaded (event-log stand-in holds " + eventLog.getEventSubtypes().size()
					+ " events: " + String.join(", ", eventLog.getEventSubtypes()) + ")");
		}
		List<Notification> notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (; notificationsSeen < notifications.size(); notificationsSeen++) {
			Notification n = notifications.get(notificationsSeen);
			// its title and text, or its ticker when its own view shows them
			System.out.println("notification: " + (shadowOf(n).getContentTitle() != null
					? shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() : n.tickerText));
		}
		for (; reportsSeen < localSearch.getReports().size(); reportsSeen++) {
			System.out.println("local search stand-in got: " + localSearch.getReports().get(reportsSeen));
		}
		String[] networks = { "Twitter", "Facebook", "Foursquare" };
		for (int i = 0; i < networks.length; i++) {
			List<String> posts = new ArrayList<String>();
			if (i < 2) {
				for (SocialNetwork.Post post : (i == 0 ? SocialNetwork.TWITTER : SocialNetwork.FACEBOOK).posts()) {
					posts.add("to " + post.to + ": " + post.text);
				}
			} else {
				posts = foursquare.getShouts();
			}
			for (; postsSeen[i] < posts.size(); postsSeen[i]++) {
				System.out.println(networks[i] + " stand-in got: " + posts.get(postsSeen[i]));
			}
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder();
		if (intent.getComponent() != null) {
			s.append(intent.getComponent().getClassName());
		} else {
			s.append(intent.getAction());
		}
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				Object value = intent.getExtras().get(key);
				s.append(' ').append(key).append('=')
						.append(value instanceof int[] ? Arrays.toString((int[]) value)
								: value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value));
			}
		}
		return s.toString();
	}

	/** Prints the texts of every window on the screen, top to bottom, and saves their picture. */
	private void show(String moment, Activity activity) throws Exception {
		printNews();
		// The activity's window first, then what shows over it, in the order it came.
		View decor = activity.getWindow().getDecorView();
		List<View> roots = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
		roots.remove(decor);
		roots.add(0, decor);
		// Other activities' windows, and their dialogs, are behind this one.
		roots.removeIf(root -> root != decor && (root.getLayoutParams() instanceof WindowManager.LayoutParams
				&& ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
				|| ownerOf(root) != null && ownerOf(root) != activity));
		System.out.println("---- screen (" + moment + "): " + activity.getClass().getSimpleName());
		for (View root : roots) {
			if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
				continue;
			}
			System.out.println("  [" + windowKind(root, activity) + "]");
			printTexts(root, "    ");
		}
		WebView web = findView(decor, WebView.class);
		if (web != null) {
			loadPage(web);
			if (page != null && page.view == web) {
				printPage();
			}
		}
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		for (View root : roots) {
			if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
				continue;
			}
			ViewGroup.LayoutParams p = root.getLayoutParams();
			int x = 0, y = 0;
			if (root != decor && p instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) p;
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
					canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
				}
				int[] at = new int[2];
				root.getLocationOnScreen(at);
				x = at[0];
				y = at[1];
				if (x == 0 && y == 0) {
					int h = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK, v = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
					x = h == Gravity.CENTER_HORIZONTAL ? (picture.getWidth() - root.getWidth()) / 2 : lp.x;
					y = v == Gravity.CENTER_VERTICAL ? (picture.getHeight() - root.getHeight()) / 2
							: v == Gravity.BOTTOM ? picture.getHeight() - root.getHeight() - lp.y : lp.y;
				}
			}
			canvas.save();
			canvas.translate(x, y);
			root.draw(canvas);
			canvas.restore();
		}
		File out = new File("target/start-" + (++pictures) + ".png");
		out.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("  picture: " + out.getPath());
	}

	/** The activity a window belongs to, if any. */
	private static Activity ownerOf(View root) {
		Context c = root.getContext();
		while (!(c instanceof Activity) && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	private static String windowKind(View root, Activity activity) {
		if (root == activity.getWindow().getDecorView()) {
			return "window " + activity.getClass().getSimpleName();
		}
		if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL) {
				return "popup";
			}
			if (lp.type == WindowManager.LayoutParams.TYPE_TOAST) {
				return "toast";
			}
		}
		return "dialog";
	}

	/** The texts of the shown text views, buttons and boxes, in layout order. */
	private static void printTexts(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				String kind = v instanceof CompoundButton
						? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ")
						: v instanceof Button ? "button: " : "";
				System.out.println(indent + kind + text.toString().trim().replace("\n", " / "));
			} else if (v instanceof CompoundButton) {
				System.out.println(indent + (((CompoundButton) v).isChecked() ? "[x]" : "[ ]"));
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				printTexts(g.getChildAt(i), indent);
			}
		}
	}
}
