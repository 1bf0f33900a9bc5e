package com.belviren.client.recognizer.results;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.belviren.client.NBestManager;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.VLServiceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SRResponseParserTest {

	private final SRResponseParser parser = new SRResponseParser();

	@Test
	public void wordChoicesGiveTheTextAndTheNBest() {
		SRRecognitionResponse response = parser.parseResponseXml(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<VLServiceResponse GUttId=\"g-7\">"
				+ "<RecognitionResults ParseType=\"dial:def\" Confidence=\"42\">"
				+ "<Word><Choice>call</Choice></Word>"
				+ "<Word><Choice>Dana</Choice><Choice>Donna</Choice><Choice>Dina</Choice></Word>"
				+ "</RecognitionResults></VLServiceResponse>");

		assertEquals("g-7", response.getGUttId());
		TaggedResults results = response.getResults();
		assertTrue(response.hasResults());
		assertEquals("g-7", results.getGUttID());
		assertEquals("dial:def", results.getParseType());
		assertEquals(42, results.getParseGroup().getConfidence());
		assertEquals("call Dana", results.getUttResults().getString());
		assertEquals(2, results.getUttResults().iNumWords);

		NBestManager nbest = new NBestManager();
		nbest.registerResults(results);
		assertEquals(Arrays.asList("Donna", "Dina"), nbest.getNBestForWord("dana"));
		// the word under the cursor of a text: on "Dana", then on the space before it
		assertEquals(Arrays.asList("Donna", "Dina"), nbest.getNBestForWord("call Dana", 6));
		assertTrue(nbest.getNBestForWord("call Dana", 4).isEmpty());
	}

	@Test
	public void actionsMessagesAndParameterText() {
		SRRecognitionResponse response = parser.parseResponseXml(
				"<VLServiceResponse GUttId=\"g-8\"><RecognitionResults/>"
				+ "<Message Type=\"4\">Server busy &amp; slow</Message>"
				+ "<ActionList>"
				+ "<Action Name=\"ShowMessage\"><Param Name=\"Type\">error</Param></Action>"
				+ "<Action Name=\"DialPage\"><Param Name=\"To\">Dana</Param><Param Name=\"Action\">call</Param></Action>"
				+ "<Action Name=\"SetUpdate\" Condition=\"installed:com.example\">"
				+ "<Param Name=\"Update\"><![CDATA[<update><message>hi</message></update>]]></Param></Action>"
				+ "</ActionList></VLServiceResponse>");

		assertFalse(response.hasResults());
		assertNull(response.getResults().getParseGroup());
		assertEquals("Server busy & slow", response.getFirstMessage().getMessage());
		assertEquals(4, response.getFirstMessage().getType());
		assertEquals(3, response.getActionList().size());
		assertTrue(response.hasErrorMessageActions());
		Action dial = response.getActionList().elementAt(1);
		assertEquals("Dana", dial.getStringParamValue("To"));
		assertNull(dial.getStringParamValue("PhoneType"));
		Action update = response.getActionList().getActionByName("SetUpdate");
		assertTrue(update.isConditional());
		assertEquals("<update><message>hi</message></update>", update.getStringParamValue("Update"));

		assertEquals("ShowMessage", response.removeShowMessageAction().getName());
		assertFalse(response.hasErrorMessageActions());
		assertTrue(response.hasNonMessageActions());
		assertEquals("DialPage", response.getActionList().elementAt(0).name);
	}

	@Test
	public void malformedAnswers() {
		for (String answer : new String[] { "<VLServiceResponse><ActionList></VLServiceResponse>",
				"Internal Server Error", "", "<a>&bogus;</a>" }) {
			try {
				parser.parseResponseXml(answer);
				fail("parsed: " + answer);
			} catch (IllegalArgumentException expected) {
			}
			assertTrue(VLServiceResponse.createFromXml(answer).isError());
		}
		SRRecognitionResponse empty = parser.parseResponseXml("<VLServiceResponse/>");
		assertFalse(empty.isError() || empty.hasResults() || empty.hasActions() || empty.hasMessages());
		assertNull(empty.getActionList());
	}
}
