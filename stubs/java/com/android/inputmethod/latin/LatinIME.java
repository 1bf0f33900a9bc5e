// Stand-in for the Latin keyboard's input method (com.android.inputmethod.latin.LatinIME), which is
// not served: a small keyboard base with only what keyboard/BelvirenLatinIM calls. It types the keys
// it is given into the field through a composing word, deletes, closes and opens its settings; it
// has no key layouts and no candidate strip of its own.
package com.android.inputmethod.latin;

import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;


public class LatinIME extends InputMethodService {

	static final int KEYCODE_CANCEL = -3;
	static final int KEYCODE_DELETE = -5;
	static final int KEYCODE_OPTIONS = -100;

	private static final String WORD_SEPARATORS = " \n.,;:!?()[]{}<>\"'/@&*+=_|";

	/** The word being typed, shown as composing text in the field. */
	protected final StringBuilder mComposing = new StringBuilder();
	protected final WordComposer mWord = new WordComposer();
	/** Whether the word being typed is a candidate for suggestions. */
	protected boolean mPredicting;
	/** Whether a picked suggestion is followed by a space. */
	protected boolean mAutoSpace;
	protected boolean mShowSuggestions;

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		mComposing.setLength(0);
		mWord.reset();
		mPredicting = false;
		TextEntryState.reset();
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		mShowSuggestions = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_suggestions", true);
		mAutoSpace = (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT;
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// the cursor left the word being typed: it stays as it is in the field
		if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mComposing.setLength(0);
			mWord.reset();
			mPredicting = false;
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
			TextEntryState.reset();
		}
	}

	/** A key of the keyboard was pressed: a character, or one of the KEYCODE_ keys. */
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		if (primaryCode == KEYCODE_CANCEL) {
			handleClose();
		} else if (primaryCode == KEYCODE_OPTIONS) {
			launchSettings();
		} else if (primaryCode == KEYCODE_DELETE) {
			if (ic == null) {
				return;
			}
			if (mComposing.length() > 0) {
				mComposing.setLength(mComposing.length() - 1);
				ic.setComposingText(mComposing, 1);
			} else {
				ic.deleteSurroundingText(1, 0);
			}
		} else if (primaryCode < 0) {
			// shift, mode change and the like: this keyboard has one layout
		} else if (ic != null && isWordSeparator(primaryCode)) {
			if (mComposing.length() > 0) {
				ic.commitText(mComposing, 1);
				mComposing.setLength(0);
				mWord.reset();
			}
			ic.commitText(String.valueOf((char) primaryCode), 1);
			mPredicting = false;
			TextEntryState.reset();
		} else if (ic != null) {
			mComposing.append((char) primaryCode);
			mWord.add(primaryCode, keyCodes);
			ic.setComposingText(mComposing, 1);
			mPredicting = true;
			TextEntryState.typedCharacter();
			if (mShowSuggestions) {
				postUpdateSuggestions();
			}
		}
	}

	protected boolean isWordSeparator(int code) {
		return WORD_SEPARATORS.indexOf(code) >= 0;
	}

	/** Asks for the suggestions of the word being typed; there is no candidate strip to show them. */
	protected void postUpdateSuggestions() {
	}

	/** Commits the word being typed and hides the keyboard. */
	protected void handleClose() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null && mComposing.length() > 0) {
			ic.commitText(mComposing, 1);
		}
		mComposing.setLength(0);
		mWord.reset();
		mPredicting = false;
		requestHideSelf(0);
	}

	protected void launchSettings() {
		handleClose();
		Intent intent = new Intent(this, LatinIMESettings.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}
}
