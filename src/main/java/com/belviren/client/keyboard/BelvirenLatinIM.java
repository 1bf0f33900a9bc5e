/*
 * Extends the LatinIME keyboard service with a voice key and an N-best list of alternatives for
 * the word at the caret. The voice key fills the recognizer context with the field's text and
 * caret, then starts recognition; results reach VLHandler, which commits the phrase once the
 * window and connection exist. Caret moves schedule displayNBest, which finds the word around the
 * caret, asks the N-best manager for alternatives, hands them to NBestSuggest through its static
 * vector and highlights the word; hideNBest undoes all of that. D-pad and trackball movement
 * suspend the lookup, and the static flags are read from preferences in onCreate.
 */
package com.belviren.client.keyboard;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.latin.BinaryDictionary;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.TextEntryState;
import com.belviren.client.BelvirenApplication;
import com.belviren.client.BelvirenIMSettings;
import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.asr.ui.RecognitionStatusDialog;
import com.belviren.client.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.iux.IUXManager;
import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.RecResults;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.recognizer.results.TaggedResults;
import com.belviren.client.tos.TermsOfServiceManager;

import java.util.Vector;

public class BelvirenLatinIM extends LatinIME {

	/**
	 * Message codes for VLHandler; delayed work such as inserting results, showing the list or
	 * restoring N-best is posted through it rather than run inline.
	 */
	private static final int MSG_INSERT_RECOGNITION = 0;
	private static final int MSG_DISPLAY_NBEST = 1;
	private static final int MSG_SHOW_KEYBOARD = 2;
	private static final int MSG_SHOW_HIGHLIGHT = 3;
	private static final int MSG_SPEED_BUMP = 4;
	
	/**
	 * Key codes for the voice and clear-all keys, consumed in onKey before the base class sees
	 * them.
	 */
	final static int KEYCODE_BELVIREN_KEY = -127;
	final static int KEYCODE_CLEAR_ALL_KEY = -126;

	private static Logger log = Logger.getLogger(BelvirenLatinIM.class);

	/**
	 * Set when this class shows the window itself (auto keyboard or a recognition result), so Back
	 * or a new input without text hides it again.
	 */
	private boolean m_ForcedShow = false;
	
	/**
	 * displayNBest turns mAutoSpace off when text follows the word and saves the old value here;
	 * onUpdateSelection puts it back once TextEntryState reaches state 3 or 8.
	 */
	private boolean m_RestoreAutoSpace = false;
	private boolean m_SaveAutoSpace ;
	
	/**
	 * Bounds of the word to highlight, written by displayNBest and read by MSG_SHOW_HIGHLIGHT.
	 */
	private int m_SelectionStart ;
	private int m_SelectionEnd ;
	private boolean m_NBestShwon = false;
	
	/**
	 * True while movement has switched s_NBest off and MSG_SPEED_BUMP has not yet restored it.
	 */
	private boolean m_SpeedBump = false;
	
	/**
	 * sm_Me gives NBestSuggest a context for preferences; s_MainDict is read by the NBestSuggest
	 * constructor.
	 */
	public static BelvirenLatinIM sm_Me = null;
	public static boolean s_AutoKeyboard = false;
	public static boolean s_NBest = false;
	public static boolean s_MainDict = false;
	
	/**
	 * Caret that hideNBest restores when it removes the word highlight.
	 */
	private int m_CursorPosition = 0;	
	
	@Override
	public void onCreate() {
		sm_Me = this;
		
		s_AutoKeyboard = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("AUTO_KEYBOARD", false);
		s_NBest = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("NBEST", false);
		// MAIN_DICT defaults to true, AUTO_KEYBOARD and NBEST to false.
		s_MainDict = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("MAIN_DICT", true);
		com.android.inputmethod.latin.BinaryDictionary.init();
		super.onCreate();
	}

	@Override
	protected void launchSettings() {
		// The keyboard is closed first; FLAG_ACTIVITY_NEW_TASK is needed because the activity is
		// started from a service context.
		handleClose();
        Intent intent = new Intent();
        intent.setClass(this, BelvirenIMSettings.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		// isComposing is computed from the state before super.onUpdateSelection runs, so it
		// reflects the selection change as received.
		int state = TextEntryState.getState();
		if (m_RestoreAutoSpace && (state == 3 || state == 8)) {
			m_RestoreAutoSpace = false;
			mAutoSpace = m_SaveAutoSpace;
		}
		
		boolean isComposing = true;
		if (mComposing.length() <= 0
				&& (state == 1 
						|| state == 3 
						|| state == 8)) {
			
			isComposing = false;
		}
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);

		// Only a collapsed caret outside composing schedules a lookup; removing the pending
		// message first means moves at 0 and 60 ms give one lookup at 160 ms.
		if (!isComposing && newSelStart == newSelEnd && isInputViewShown())
		{
			m_VLHandler.removeMessages(MSG_DISPLAY_NBEST);
			m_VLHandler.sendMessageDelayed(m_VLHandler.obtainMessage(MSG_DISPLAY_NBEST), 100);
			m_CursorPosition = newSelStart;
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// The listed negative codes fall into default with hideNBest false, so the list stays up;
		// every other key hides it, keeping the selection, before reaching the base class.
		boolean hideNBest = true;
		switch (primaryCode) {
		case KEYCODE_BELVIREN_KEY:
			handleBelvirenKey();
			break;
		case KEYCODE_CLEAR_ALL_KEY:
			clearTextBox();
			break;
		case -3:
		case -2:
		case -1:
		case -100:
		case -101:
			hideNBest = false;
		default:
			if (hideNBest) hideNBest(false);
			super.onKey(primaryCode, keyCodes);
		}
	}

	private void clearTextBox() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Deletes up to 500 characters on each side of the caret, then empties mComposing and
			// mWord so the base class holds no stale word.
			ic.deleteSurroundingText(500, 500);
			ic.setComposingText("", 0);
			mComposing.setLength(0);
			mWord.reset();
			setCandidatesViewShown(false);
		}
	}
	
	/**
	 * Does nothing without a connection or while a recognition is active; until the terms are
	 * accepted the key opens the IUX flow instead.
	 */
	private void handleBelvirenKey() {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			if (!TermsOfServiceManager.isTOSAccepted()) {
				IUXManager.processIUX(this);
			} else {
				RecognitionManager recoMgr = RecognitionManager.getInstance();
				if (!recoMgr.isActive()) {
					SRContext ctx = recoMgr.getSRContext();
					ctx.setFieldID("vp_main");
				    ExtractedText tex = ic.getExtractedText(new ExtractedTextRequest(), 0);
		            String curText = "";
		            // With no extracted text the recognizer gets an empty string and caret 0.
		            m_CursorPosition = 0;
		            if (tex != null){
		                if (tex.text != null)
		                    curText = tex.text.toString();
		                m_CursorPosition = tex.selectionStart;

		            }
		            ctx.setCurText(curText);
		            ctx.setCursorPos(m_CursorPosition);
		            ctx.setFieldContext(getCurrentInputEditorInfo().packageName);
		            
					recoMgr.setStatusDialog(new NullStatusDialog());
					RecognitionManager.setResultDispatcher(new ResultDispatcher() {
						@Override
						public boolean resultHandler(SRRecognitionResponse response) {
							// Returns true only for non-empty results, which are posted 250 ms
							// later; a null response or empty results return false.
							if (response != null) {
								final TaggedResults results = response.getResults();
								if (results != null && !results.isEmpty()) {
									Message msg = m_VLHandler.obtainMessage(MSG_INSERT_RECOGNITION, results);
									m_VLHandler.sendMessageDelayed(msg, 250);
									return true;
								}
							}
							return false;
						}
					});
					RecognitionManager.initiateRecognition(this);
				}
			}
		}
	}
	
	private void displayNBest() {
		boolean noSuggestion = false;
		// Any path that sets noSuggestion ends in hideNBest(true), which also drops the highlight.
		if (mShowSuggestions && isInputViewShown()) {
			InputConnection ic = getCurrentInputConnection();
			if (ic == null) {
				hideNBest(true);
				return;
			}
			ExtractedTextRequest req = new ExtractedTextRequest();
			ExtractedText e = ic.getExtractedText(req, 0);
				
			if (e != null && e.text != null) {
				final int len = e.text.length();
				if (len != 0 && e.selectionStart == e.selectionEnd) {
					int wStart = e.selectionStart;
					int wEnd = e.selectionStart;
	
					// Grows the word left while the previous char is not a separator and right
					// while the next is not; with space as a separator, caret 2 in "see you" gives
					// wStart 0, wEnd 3, word "see".
					while(wStart > 0 && !isWordSeparator(e.text.charAt(wStart - 1))) {
						wStart--;
					}
					while(wEnd < len && !isWordSeparator(e.text.charAt(wEnd))) {
						wEnd++;
					}
					if (wStart == wEnd) {
						noSuggestion = true;
	                } 				
					else {
						String word = e.text.subSequence(wStart, wEnd).toString();
						Vector nbestList = null;
						String phrase = e.text.toString();
						// Asks at the caret first; if nothing comes back and the caret sits at the
						// word's end, asks again at the word's start. When s_NBest is off the list
						// stays null and the list is hidden.
						if (s_NBest) nbestList = BelvirenApplication.getInstance().getNBestManager().getNBestForWord(phrase, e.selectionStart);
			            if (nbestList == null || nbestList.isEmpty())
			            {
			            	if (e.selectionStart == wEnd) {
			            		if (s_NBest) nbestList = BelvirenApplication.getInstance().getNBestManager().getNBestForWord(phrase, wStart);
				            	if (nbestList == null || nbestList.isEmpty()) {
				            		noSuggestion = true;
				            	}
			            	} else {
			            		noSuggestion = true;
			            	}
			            }
			            if (!noSuggestion){
			            	// mWord is refilled with the word's chars and mPredicting set, so
			            	// NBestSuggest.getSuggestions sees this word as the typed word.
			            	mWord.reset();
			            	for (int i = 0 ; i < word.length(); i++) {
			            		mWord.add(word.charAt(i), new int[0]);
			            	}
			            	mPredicting = true;
		                    NBestSuggest.setNBestVector(nbestList);
		                    postUpdateSuggestions();
		                    
		                    // When text follows the word, auto-space is suspended until
		                    // onUpdateSelection restores the saved value.
		                    if (len > wEnd) {
		                    	m_RestoreAutoSpace = true;
		                    	m_SaveAutoSpace = mAutoSpace;
		                    	mAutoSpace = false;
		                    }
		                    m_NBestShwon = true;
		                    m_SelectionStart = wStart;
		                    m_SelectionEnd = wEnd;
		                    // The highlight is set 100 ms later, after the posted suggestion
		                    // update.
		                    m_VLHandler.sendMessageDelayed(m_VLHandler.obtainMessage(MSG_SHOW_HIGHLIGHT), 100);
			            }
					}
				} else {
					noSuggestion = true;
				}
			} else {
				noSuggestion = true;
			}
		} else {
			noSuggestion = true;
		}
		if (noSuggestion) hideNBest(true);
	}
	
	private void hideNBest(boolean removeSelection) {
		// Acts only while the list is shown; clearing the static vector means NBestSuggest adds no
		// alternatives afterwards.
		if (m_NBestShwon) {
			m_NBestShwon = false;
			mPredicting = false;
			mWord.reset();
			if (removeSelection) {
				InputConnection ic = getCurrentInputConnection();
				if (ic != null) ic.setSelection(m_CursorPosition, m_CursorPosition);
			}
			setCandidatesViewShown(false);
			NBestSuggest.setNBestVector(null);
			TextEntryState.reset();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// wasShown is taken before super; a handled Back then reports true only if the view was
		// shown, while a force-shown window is hidden and Back consumed.
		boolean wasShown = isInputViewShown();
		boolean ret = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
			speedBump();
			break;
		case KeyEvent.KEYCODE_BACK:
			if (m_ForcedShow) {
				m_ForcedShow = false;
				hideWindow();
				ret = true;
				break;
			}
			else if (ret) ret = wasShown;
			
		}
		return ret;
	}
	
	private void speedBump() {
		// Nbest is on, need to speed bump it.
		if (s_NBest || m_SpeedBump) {
			s_NBest = false;
			m_SpeedBump = true;
			m_VLHandler.removeMessages(MSG_SPEED_BUMP);
			m_VLHandler.sendMessageDelayed(m_VLHandler.obtainMessage(MSG_SPEED_BUMP), 500);
		}
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// A pending auto-show is dropped because the input view is being started anyway.
		m_VLHandler.removeMessages(MSG_SHOW_KEYBOARD);		
		super.onStartInputView(attribute, restarting);
	}

	@Override
	public void onStartInput(EditorInfo ei, boolean restart) {
		super.onStartInput(ei, restart);
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ExtractedTextRequest req = new ExtractedTextRequest();
			ExtractedText e = ic.getExtractedText(req, 0);
			// Only fields that return extracted text keep the window; otherwise a force-shown
			// window is hidden.
			if (e != null && e.text != null) {
				// Show the window safely
				if (s_AutoKeyboard && !isInputViewShown()) {
					m_VLHandler.sendMessageDelayed(m_VLHandler.obtainMessage(MSG_SHOW_KEYBOARD), 100);
				}
				return;
			}
		}

		if (m_ForcedShow) {
			m_ForcedShow = false;
			hideWindow();
		}
	}

	@Override
	public void onFinishInput() {
		super.onFinishInput();
		mComposing.setLength(0);
		m_RestoreAutoSpace = false;
		m_NBestShwon = false;
		// Pending insertions are dropped so a retrying result is not committed into the next
		// field.
		m_VLHandler.removeMessages(MSG_INSERT_RECOGNITION);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		speedBump();
		return super.onTrackballEvent(event);
	}

    

	/**
	 * The keyboard shows no recognition dialog: recording starts at once and ends when the user
	 * stops speaking.
	 */
	private static class NullStatusDialog implements RecognitionStatusDialog {
		/**
		 * show reports the dialog as painted at once; every other call is ignored.
		 */
		private RecognitionStatusDialogCallback m_Callback;

		public void setCallback(RecognitionStatusDialogCallback callback) {
			m_Callback = callback;
		}

		public void show(String text) {
			if (m_Callback != null) m_Callback.onStatusDialogPainted(this);
		}

		public void setMessage(boolean isErrorMessage, String text) {}
		public void setMessageAndNote(boolean isErrorMessage, String text, String noteText) {}
		public void setNoteText(String text) {}
		public void hide() {}
		public void setProcessing() {}
		public void setRecording(boolean recordingMode) {}
		public void setTimings(TimingRepository newTimings) {}
		public void onRecordInfo(int elapsed, int sampleCount, int maxInputValue) {}
	}

	Handler m_VLHandler = new VLHandler();
	
	private class VLHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INSERT_RECOGNITION:
				// Without a shown view the window is forced up and the message re-posted every 250
				// ms; once shown, the whole phrase is committed in one batch edit and N-best runs
				// for the new caret.
				m_VLHandler.removeMessages(MSG_DISPLAY_NBEST);
				// Without a connection the field is gone and the result is dropped.
				if (getCurrentInputConnection() == null) break;
				if (!isInputViewShown()) {
					m_ForcedShow = true;
					showWindow(true);
				}
				else {
    				InputConnection ic = getCurrentInputConnection();
    				if (ic != null) {
    					if (msg.obj != null) {
		    				TaggedResults results = (TaggedResults)msg.obj;
		    				RecResults phrase = results.getUttResults();
		    				String phraseStr = phrase.getString();
		    				
		    				String iSelectedWord = phrase.getWord(phrase.iNumWords - 1).iSelectedWord;
		    				
		    				mComposing.setLength(0);
		    				mWord.reset();
		    		    	ic.beginBatchEdit();
		    				ic.commitText(phraseStr, 1);
		    		    	ic.endBatchEdit();

		    		    	displayNBest();
    					}
    					break;
    				}
				}
				// Retry until the input view and connection are available
				sendMessageDelayed(obtainMessage(MSG_INSERT_RECOGNITION, msg.obj), 250);
				break;
			case MSG_DISPLAY_NBEST:
				displayNBest();
				break;
			case MSG_SHOW_KEYBOARD:
				m_ForcedShow = true;
				showWindow(true);
				// The N-best lookup follows 250 ms after the forced show.
				m_VLHandler.sendMessageDelayed(m_VLHandler.obtainMessage(MSG_DISPLAY_NBEST), 250);
				break;
			case MSG_SPEED_BUMP:
				// The preference is read again, so a change made while suspended takes effect
				// instead of the old value.
				s_NBest = PreferenceManager.getDefaultSharedPreferences(BelvirenLatinIM.this).getBoolean("NBEST", false);
				m_SpeedBump = false;
				if (s_NBest) {
					displayNBest();
				}
				break;
			case MSG_SHOW_HIGHLIGHT:
				InputConnection ic = getCurrentInputConnection();
				// Skipped if hideNBest ran between scheduling and delivery.
				if (ic != null && m_NBestShwon) {
					ic.setSelection(m_SelectionStart, m_SelectionEnd);
				}
				break;
			}
		}
	}

}
