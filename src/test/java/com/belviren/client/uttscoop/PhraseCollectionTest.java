package com.belviren.client.uttscoop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.http.URL;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.stubs.LMDCServerStub;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Phrase collection: the list fetched from the LMDC hosts. (The recordings go to the fixed
 * data-collection host that UttscoopRecognizer sets, which no setting points elsewhere.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseCollectionTest {

	private LMDCServerStub lmdc;

	@Before
	public void setUp() throws Exception {
		lmdc = LMDCServerStub.start();
		// SRServerDetails reads these hosts' settings once, when it is loaded
		ReflectionHelpers.setStaticField(SRServerDetails.class, "s_uttscoopLMDCURL", new URL(lmdc.getHost(), 80, "/lmdc/go"));
		ReflectionHelpers.setStaticField(SRServerDetails.class, "s_uttscoopListURL", new URL(lmdc.getHost(), 80, "/lmdc/lists"));
	}

	@After
	public void tearDown() {
		lmdc.stop();
	}

	private static Intent listIntent(int languageIndex) {
		return new Intent().putExtra(UttscoopListActivity.EXTRA_LANGUAGE_INDEX, languageIndex)
				.putExtra(UttscoopListActivity.EXTRA_SESSION_ID, "s1");
	}

	@Test
	public void aNewSubjectGetsTheFirstListOfItsLanguage() throws Exception {
		ActivityController<UttscoopListActivity> controller = Robolectric.buildActivity(UttscoopListActivity.class,
				listIntent(7)).setup();
		UttscoopListActivity screen = controller.get();
		TextView phrase = (TextView) screen.findViewById(R.id.text_phrase);
		waitFor(() -> phrase.getText().length() > 0);
		assertEquals("text alex running late", phrase.getText().toString());
		assertEquals("Uttscoop - List #1", screen.getTitle().toString());
		// leaving puts back the recognizer settings the list's recognizer changed
		screen.finish();
		controller.pause();

	}

	@Test
	public void aLanguageWithoutListsReturnsToTheStartScreen() throws Exception {
		Activity screen = Robolectric.buildActivity(UttscoopListActivity.class, listIntent(13)).setup().get();
		waitFor(screen::isFinishing);
		Intent back = shadowOf(screen).getNextStartedActivity();
		assertEquals(UttscoopStartActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Error loading list", back.getStringExtra(UttscoopStartActivity.EXTRA_ERROR_MSG));
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(true, condition.getAsBoolean());
	}
}
