/*
 * Shows a spoken question and its answer in the car UI. handleAction logs the landing page, reads
 * the "Question" and "Answer" parameters, fills variables into the answer using the delegate's
 * activity, and gives both to a new AnswerController to display. execute does nothing and returns
 * null, so this handler acts only through handleAction.
 */
package com.belviren.client.car.vvs.handlers;

import android.content.Intent;

import com.belviren.client.answers.AnswerManager;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.answers.AnswerController;
import com.belviren.client.car.vvs.BaseCarVVSActionHandler;
import com.belviren.client.userlogging.UserLoggingEngine;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vvs.VVSDispatcher;

public class AnswerQuestionHandler extends BaseCarVVSActionHandler {
    private final CarActivityDelegate delegate;

    public AnswerQuestionHandler(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handleAction(Action action) {
        UserLoggingEngine.getInstance().landingPageViewed("car-reco-answer");

        AnswerController ac = new AnswerController(this.delegate);
        String question = action.getStringParamValue("Question");
        String answer = action.getStringParamValue("Answer");
        // Variables are replaced before the view starts, so the answer view receives the resolved
        // text rather than the raw template from the action.
        answer = AnswerManager.replaceAnswerVariables(this.delegate.getActivity(), answer);
        ac.startAnswerView(question, answer);
        return true;
    }

    @Override
    public Intent execute(Action action, VVSDispatcher dispacher) {
        return null;
    }
}
