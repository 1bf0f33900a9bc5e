/*
 * Builds an intent for the answers screen from the action's question, answer text and URL, and
 * returns that intent on every call.
 */
package com.belviren.client.vvs.handlers;

import android.content.Intent;

import com.belviren.client.answers.AnswerManager;
import com.belviren.client.answers.AnswersActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.BaseVVSActionHandler;
import com.belviren.client.vvs.VVSDispatcher;

public class AnswerQuestionHandler extends BaseVVSActionHandler {

	@Override
	public Intent execute(Action action,VVSDispatcher dispatcher) {
		String question =action.getStringParamValue("Question");
		String answer =action.getStringParamValue("Answer");
		String url =action.getStringParamValue("URL");
		
		// Variables in the answer text are substituted using the dispatcher's context before the
		// text is stored, so the screen receives the expanded answer rather than the raw one.
		answer = AnswerManager.replaceAnswerVariables(dispatcher.getContext(), answer);
		
		Intent i = new Intent(dispatcher.getContext(),AnswersActivity.class);
		i.putExtra("com.belviren.client.answers.question", question);
		i.putExtra("com.belviren.client.answers.answer", answer);
		i.putExtra("com.belviren.client.answers.url",url);
		
		return i;
	}
}
