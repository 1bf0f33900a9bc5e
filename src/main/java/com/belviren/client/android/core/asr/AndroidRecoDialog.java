package com.belviren.client.android.core.asr;

import android.content.Context;
import android.content.Intent;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.core.asr.ui.RecognitionStatusDialog;
import com.belviren.client.core.asr.ui.RecognitionStatusDialogCallback;
import com.belviren.client.core.recognizer.TimingRepository;
import com.belviren.client.ui.ProgressScreen;

/**
 * Process-wide recognition status dialog driving ProgressScreen. The state only advances 0→1→2→3
 * until hide() resets it to 0.
 */
public class AndroidRecoDialog implements RecognitionStatusDialog {
    private String m_ProgressText;
    private ProgressScreen m_ProgressScreen = null;

    private static AndroidRecoDialog sm_Instance = null;
    public static synchronized AndroidRecoDialog getInstance() {
        if (sm_Instance == null) {
            sm_Instance = new AndroidRecoDialog();
        }
        return sm_Instance;
    }

    // 0 = none, 1 = shown, 2 = recording, 3 = processing
    private int m_State = 0;

    public synchronized void activated(ProgressScreen screen) {
        if (m_ProgressScreen != screen) {
            m_ProgressScreen = screen;
            // setCallback must be called before the first activation, otherwise this call fails on
            // a null callback. The callback fires only when a different screen registers.
            m_DialogStatus.onStatusDialogPainted(this);
        }
    }

    public synchronized void deactivated(ProgressScreen screen) {
        if (m_ProgressScreen != null && m_ProgressScreen == screen) {
            // With a recognition in progress, deactivation goes through hide(), so the state is
            // reset as well. In both branches the tracked screen is cleared and the callback is
            // told of the close.
            if (m_State != 0) {
                hide();
            }
            else {
                m_ProgressScreen = null;
            }

            m_DialogStatus.onStatusDialogClose(this);
        }
    }

    public void setRecording(boolean recording) {
        // Recording never moves the state back from processing. A false argument leaves the state
        // unchanged.
        if (recording && m_State != 2 && m_State != 3) {
            m_State = 2;
            if (m_ProgressScreen != null) {
                m_ProgressScreen.updateMessage(m_State);
            }
        }
    }
    
    public void setProcessing() {
    	if (m_State != 3) {
            m_State = 3;
            if (m_ProgressScreen != null) {
            	m_ProgressScreen.updateMessage(m_State);
            }
    	}
    }

    /**
     * Returns the message to be displayed on ProgressScreen
     * @return String message text, null if none
     */
    public synchronized String getMessage() {
        return m_ProgressText;
    }

    /**
     * Returns internal state of the ProgressScreen
     * @return the current UI state
     */
    public synchronized int getState() {
        return m_State;
    }

    /**
     * Resets the internal state and hides the ProgressScreen.
     * If the dialog is not active, only the state is reset.
     */
    public synchronized void hide() {
        m_State = 0;

        if (m_ProgressScreen != null) {
            // The field is cleared before notifying the screen. A deactivated() call made in
            // response then finds no match and does not enter hide() again.
            ProgressScreen ps = m_ProgressScreen;
            m_ProgressScreen = null;
            ps.updateMessage(m_State);
        }
    }

    private RecognitionStatusDialogCallback m_DialogStatus = null;
    public synchronized void setCallback(RecognitionStatusDialogCallback dialog) {
        m_DialogStatus = dialog;
    }

    /**
     * Assigns the internal progress message to be the indicated string
     * and launches the ProgressScreen if it's currently not active.
     * @param recording whether audio is currently being recorded
     * @param msg new message to update
     */
    public synchronized void setMessage(boolean recording, String msg) {
        m_ProgressText = msg;
        // With no active screen, the text is stored and a ProgressScreen is launched to read it.
        // If the application context is null, nothing is launched.
        if (m_ProgressScreen == null) {
            Context context = BelvirenApplication.s_Me;
            if (context != null) {
                Intent intent = new Intent(context, ProgressScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        else {
            if (recording == false &&
                m_State == 2) {
                // This is a short spoken utterance.  Have the StatusDialog catch up
                setProcessing();
            }
            else {
                m_ProgressScreen.updateMessage(m_State);
            }
        }
    }

    public void onRecordInfo(int lastSpeechSample, int numSamples, int lastEnergy) {
        if (m_ProgressScreen != null) {
            m_ProgressScreen.onRecordInfo(lastSpeechSample, numSamples, lastEnergy);
        }
    }

    /**
     * Initializes the dialog screen's message to the indicated string
     * and launches the screen if it was not running already.
     * @param msg initial message to display
     */
    public void show(String msg) {
        // The state is set before setMessage. An active screen therefore receives updateMessage(1)
        // instead of the processing shortcut.
        m_State = 1;
        setMessage(false, msg);
    }

    public void setNoteText(String note) {
    }

	@Override
	public void setMessageAndNote(boolean recording, String msg, String note) {
		setMessage(recording, msg);
	}

	@Override
	public void setTimings(TimingRepository timings) {
	}
}
