/*
 * Runs server action lists on the device. Each action is checked by an AndroidActionEvaluator,
 * looked up by exact name in the handler table filled by the constructor, and executed; the intent
 * a handler reports is launched with task flags unless cancel has been called. A non-conditional
 * ShowMessage is held back and run last. Text that handlers queue through addTTS is joined and
 * spoken once the list is done. As a ResultDispatcher, resultHandler clears the cancel flag and
 * wraps a run between the optional listener's onStart and onComplete.
 */
package com.belviren.client.vvs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.belviren.client.BelvirenApplication;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.audio.AudioPlayerProxy;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;
import com.belviren.client.vvs.handlers.AddressBookHandler;
import com.belviren.client.vvs.handlers.AnswerQuestionHandler;
import com.belviren.client.vvs.handlers.AuditLogHandler;
import com.belviren.client.vvs.handlers.IntentHandler;
import com.belviren.client.vvs.handlers.LPActionHandler;
import com.belviren.client.vvs.handlers.LaunchHandler;
import com.belviren.client.vvs.handlers.LocalSearchHandler;
import com.belviren.client.vvs.handlers.MemoHandler;
import com.belviren.client.vvs.handlers.MessageHandler;
import com.belviren.client.vvs.handlers.PlayMediaHandler;
import com.belviren.client.vvs.handlers.ReplyPageHandler;
import com.belviren.client.vvs.handlers.SetConfigHandler;
import com.belviren.client.vvs.handlers.SetUpdateHandler;
import com.belviren.client.vvs.handlers.ShowMessageHandler;
import com.belviren.client.vvs.handlers.ShowPageHandler;
import com.belviren.client.vvs.handlers.SocialPageHandler;
import com.belviren.client.vvs.handlers.SuperDialerHandler;
import com.belviren.client.vvs.handlers.TranslateHandler;
import com.belviren.client.vvs.handlers.WebSearchHandler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class that should be used when processing action lists from VVS or played intents
 * 
 */
public class VVSDispatcher extends ResultDispatcher {
    /**
     * Intents carrying this extra, with any value, skip NEW_TASK and CLEAR_TOP and get
     * CLEAR_WHEN_TASK_RESET instead.
     */
    public final static String EXTRA_LOCAL_ACTIVITY = "com.belviren.client.extras.LOCAL_ACTIVITY";

    /**
     * onResultsHandled fires for every non-null intent passed to launchIntent, even when no
     * activity was found for it.
     */
    public static interface VVSDispatcherResultListener {
        public void onStart(VVSDispatcher dispatcher);

        public void onResultsHandled(VVSDispatcher dispatcher, Intent resultingIntent);

        public void onComplete(VVSDispatcher dispatcher);
    }

    private final VVSDispatcherResultListener listener;
    /**
     * executeAction matches keys case-sensitively. A later addHandler with the same name replaces
     * the earlier handler.
     */
    private final Hashtable<String, VVSActionHandlerInt> actionHandlers;
    /**
     * volatile, so a cancel from another thread is seen by the ready callback. The flag is checked
     * when each intent is reported, not when the action starts.
     */
    private volatile boolean actionCancelled = false;
    /**
     * Spoken text gathered by handlers during a run; playTTS empties it after every
     * processActionList.
     */
    private final Vector<String> ttsQueue;

    private String m_Custom6Context = null;

    private Context context;
    
    /**
     * This class can be used with no listener, but onStart and onComplete will
     * never be called. This is equivalent to calling
     * {@link #VVSDispatcher(Context, VVSDispatcherResultListener)} with a null
     * context and a null listener.
     */
    public VVSDispatcher() {
        this(null, null);
    }
    
    /**
     * Either argument may be null. A null context falls back to the application instance in
     * getContext, and a null listener skips all notifications.
     */
    public VVSDispatcher(Context context, VVSDispatcherResultListener listener){
    	this.listener = listener;
    	this.context = context;
    	
        actionHandlers = new Hashtable<String, VVSActionHandlerInt>();
        ttsQueue = new Vector<String>();
        // Add default handlers
        addHandler("ShowMessage", new ShowMessageHandler());
        WebSearchHandler web = new WebSearchHandler();
        addHandler("WebSearchPage", web);
        addHandler("NoteToSelfPage", new MemoHandler());
        addHandler("EmailPage", new MessageHandler());
        addHandler("SMSPage", new MessageHandler());
        addHandler("Message", new MessageHandler());
        addHandler("ReplyPage", new ReplyPageHandler());
        addHandler("SocialPage", new SocialPageHandler());
        addHandler("LocalSearchPage", new LocalSearchHandler());
        addHandler("DialPage", new SuperDialerHandler(false, false));
        addHandler("SuperDialContact", new SuperDialerHandler(false, true));
        addHandler("SuperDialBiz", new SuperDialerHandler(true, true));
        addHandler("AnswerQuestion", new AnswerQuestionHandler());
        addHandler("AddressBook", new AddressBookHandler());
        addHandler("Intent", new IntentHandler());
        addHandler("LaunchApp", new LaunchHandler());
        addHandler("SetConfig", new SetConfigHandler());
        addHandler("SetUpdate", new SetUpdateHandler());
        addHandler("ShowPage", new ShowPageHandler());
        addHandler("LPAction", new LPActionHandler());
        addHandler("AuditLog", new AuditLogHandler());
        addHandler("PlayMedia", new PlayMediaHandler());
        addHandler("Translate", new TranslateHandler());
        // TODO: Add new handlers here
    }

    /**
     * Hashtable rejects a null name or handler with a NullPointerException.
     */
    protected void addHandler(String vvsActionName, VVSActionHandlerInt handler) {
        actionHandlers.put(vvsActionName, handler);
    }

    /**
     * Processes an action list object by executing the defined actions in order.
     * 
     * @param actionList
     */
    public void processActionList(ActionList actionList) {
        processActionList(getContext(), actionList);
    }

    /**
     * The given context is used for launching intents, while the evaluator is built with
     * getContext().
     */
    public void processActionList(final Context context, ActionList actionList) {
        if (actionList != null) {
            // get an action evaluator instance
            AndroidActionEvaluator actionEvaluator = new AndroidActionEvaluator(getContext());

            // loop through each action available
            Action showMessage = null;
            for (Enumeration e = actionList.elements(); e.hasMoreElements();) {
                Action action = (Action)e.nextElement();
                if (null != action) {
                    // Special case where showMessage comes in main action list
                    // instead of separate AudioActionList
                    if (action.name.equalsIgnoreCase("ShowMessage") && !action.isConditional()) {
                        showMessage = action;
                    } else {
                        executeAction(context, action, actionEvaluator);
                    }
                }
            }
            if (showMessage != null) {
                // When other actions were present, wait up to 500ms on the
                // message object before showing it.
                if (actionList.size() > 1) {
                    try {
                        synchronized (showMessage) {
                            showMessage.wait(500);
                        }
                    } catch (InterruptedException e1) {
                        // We got nothing
                    }
                }
                executeAction(context, showMessage, actionEvaluator);
            }
        }
        // Speaks what the handlers queued with addTTS.
        playTTS();
    }

    protected void executeAction(final Context context, Action action, AndroidActionEvaluator evaluator) {
        // Actions the evaluator rejects are dropped silently, and so are names with no registered
        // handler.
        if (evaluator.evaluateAction(action)) {
            VVSActionHandlerInt handler = (actionHandlers.get(action.name));
            if (handler != null) {
                // The listener captures the context given to processActionList, so the launch uses
                // that context rather than getContext().
                handler.execute(action, this, new VVSActionHandlerInt.VVSActionReadyListener() {
					public void onActionReady(Intent i) {
                        if (!actionCancelled) {
                        	launchIntent(context, i);
                        }
                    }
				});
            }
        }
    }

    public void cancel() {
        actionCancelled = true;
    }

    public void launchIntent(Intent intent) {
        launchIntent(getContext(), intent, 0);
    }

    public void launchIntent(Context context, Intent intent) {
        launchIntent(context, intent, 0);
    }

    public void launchIntent(Intent intent, int flags) {
        launchIntent(getContext(), intent, flags);
    }

    /**
     * A null intent is ignored entirely, including the listener call. The intent passed in is
     * changed in place by addFlags.
     */
    public void launchIntent(Context context, Intent intent, int flags) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_LOCAL_ACTIVITY)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            } else {
                // NEW_TASK lets startActivity run from a non-Activity context such as the
                // application fallback.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Caller flags are OR-ed in, so they can add flags but not remove the ones set above.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | flags);
            try {
                // Only ActivityNotFoundException is swallowed; any other exception from
                // startActivity propagates to the caller.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Ignore the exception
            }

            if (listener != null) {
                listener.onResultsHandled(this, intent);
            }
        }
    }

    public Context getContext() {
        return context == null ? BelvirenApplication.getInstance() : context;
    }
    
    @Override
    public boolean resultHandler(SRRecognitionResponse srResponse) {
        // Clears an earlier cancel, so each new recognition result starts uncancelled.
        actionCancelled = false;

        if (listener != null) {
            listener.onStart(this);
        }

        // A null response still produces onStart and onComplete, but no actions run and no queued
        // TTS is played.
        if (srResponse != null) {
            processActionList(srResponse.getActionList());
        }

        if (listener != null) {
            listener.onComplete(this);
        }
        
        // The result is always reported as handled.
        return true;
    }

    public void addTTS(String tts) {
        if (ttsQueue != null) {
            ttsQueue.add(tts);
        }
    }

    /**
     * Every entry is followed by ", ", so ["Call", "Done"] becomes "Call, Done, ". synchronized
     * serializes calls, and the queue is cleared even when it was already empty.
     */
    protected synchronized void playTTS() {
        if (!ttsQueue.isEmpty()) {
            StringBuffer tts = new StringBuffer();

            for (int nCnt = 0; nCnt < ttsQueue.size(); nCnt++) {
                tts.append(ttsQueue.elementAt(nCnt));
                tts.append(", ");
            }

            TTSRequest request = TTSRequest.getNotification(tts.toString(), getContext());
            AudioPlayerProxy.play(request);
        }
        ttsQueue.clear();
    }

    @Override
    public void notifyWorking() {
    }

    public String custom6Context() {
        return m_Custom6Context;
    }

    public void setCustom6Context(String ctx) {
        m_Custom6Context = ctx;
    }
}
