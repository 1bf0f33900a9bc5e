package com.belviren.client.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.belviren.client.Microphone;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.iux.IUXIntroActivity;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.stubs.RecognitionServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The voice keyboard, as the system runs it for a text field. */
@RunWith(RobolectricTestRunner.class)
public class VoiceKeyboardTest {

	private RecognitionServerStub server;

	@Before
	public void setUp() throws Exception {
		server = RecognitionServerStub.start();
		SRServerDetails.setServerName(server.getHost());
		Settings.setFloat("behavior.auto_endpointing.timelimit.withspeech", 0.3f);
		Microphone.install();
		Microphone.speak();
	}

	@After
	public void tearDown() {
		Microphone.off();
		server.stop();
	}

	@Test
	public void theBelvirenKeyAsksForTheTermsFirstThenCommitsTheRecognisedWordsToTheField() throws Exception {
		server.setNextWords("see you at noon");
		BelvirenLatinIM keyboard = Robolectric.setupService(BelvirenLatinIM.class);
		final EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText("Hi. ");
		field.setSelection(4);
		EditorInfo info = new EditorInfo();
		info.inputType = InputType.TYPE_CLASS_TEXT;
		info.packageName = "com.example.notes";
		InputConnection connection = field.onCreateInputConnection(info);
		// the system binds the keyboard to the field and starts input there
		InputMethodService.InputMethodImpl system = (InputMethodService.InputMethodImpl) keyboard.onCreateInputMethodInterface();
		system.bindInput(new InputBinding(connection, null, 0, 0));
		system.startInput(connection, info);
		// and shows it (Robolectric has no window for it)
		ReflectionHelpers.setField(keyboard, "mDecorViewVisible", true);

		// before the terms are accepted the key opens the intro, which closes on Accept
		keyboard.onKey(BelvirenLatinIM.KEYCODE_BELVIREN_KEY, null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(IUXIntroActivity.class.getName(), opened.getComponent().getClassName());
		IUXIntroActivity intro = Robolectric.buildActivity(IUXIntroActivity.class, opened).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(intro.isFinishing());

		keyboard.onKey(BelvirenLatinIM.KEYCODE_BELVIREN_KEY, null);

		assertTrue(Microphone.runUntil(() -> field.getText().toString().endsWith("noon")));
		assertEquals("Hi. see you at noon", field.getText().toString());
		// the field's application is sent as the field context
		assertEquals("com.example.notes", RecognitionManager.getInstance().getSRContext().getFieldContext());
	}
}
