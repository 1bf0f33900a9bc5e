/*
 * Builds the answer screen and registers itself as that screen's task controller with the car
 * activity delegate. startAnswerView inflates the answer layout, fills in the question and answer,
 * arms auto-close, then hands the view and this controller to the delegate. The other task methods
 * return fixed values or do nothing.
 */
package com.belviren.client.car.answers;

import android.view.View;

import com.belviren.client.R;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.car.CarScrollableItem;
import com.belviren.client.car.TaskController;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.vlservice.response.Action;

public class AnswerController implements TaskController {
    private CarActivityDelegate delegate;

    public AnswerController(CarActivityDelegate delegate) {
        this.delegate = delegate;
    }

	public void startAnswerView(String question, String answer) {
		// No parent is given here; the view is attached only through startTask below.
		AnswerView answerView = (AnswerView) View.inflate(delegate.getActivity(), R.layout.car_item_answer, null);
		answerView.initialize(question, answer);
		// Must come after initialize, because initialize switches auto-close off again.
		answerView.setupAutoClose();
		delegate.startTask(answerView, this);
	}

	@Override
	public String getCommandForItem(CarScrollableItem item) {
		return "answers";
	}

	@Override
	public String getTaskName() {
		return "Answer";
	}

	@Override
	public String getFieldIDForItem(CarScrollableItem item) {
		return null;
	}

	@Override
	public TaskType getType() {
		return TaskType.TypeAnswer;
	}

	/**
	 * Empty lifecycle hooks; this controller keeps no state of its own beyond the delegate.
	 */
	public void onFinalize(CarActivityDelegate delegate) {
	}

	public void onInitialize(CarActivityDelegate delegate) {
	}

	@Override
	public SRContext getSRContext() {
		return null;
	}

	@Override
	public String getShownPrompt() {
		return null;
	}

	@Override
	public TTSRequest getSpokenPrompt() {
		return null;
	}

	@Override
	public boolean handleLPAction(String lpAction) {
		return false;
	}

	@Override
	public boolean handleUpdatePage(Action actionObj) {
		return false;
	}

	@Override
	public int getTaskIconResourceID() {
		return 0;
	}
}
