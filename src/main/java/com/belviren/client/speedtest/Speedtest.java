package com.belviren.client.speedtest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.belviren.client.asr.RecognitionManager;
import com.belviren.client.asr.ResultDispatcher;
import com.belviren.client.core.ApplicationAdaptor;
import com.belviren.client.logging.Logger;
import com.belviren.client.recognizer.RecordControl;
import com.belviren.client.recognizer.Recorder;
import com.belviren.client.recognizer.SRContext;
import com.belviren.client.recognizer.results.SRRecognitionResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Speed test class that is used to show the delay between user utterance 
 * and result on screen.  This class sends fake waveform to estd for 
 * measuring time.  */
public class Speedtest extends ResultDispatcher implements SpeedtestListener {
    private static Logger  log = Logger.getLogger(Speedtest.class);
    
    // These are default values used in "normal" ASR testing
    // Duration of waveform
    private static final float DEFAULT_UTTERANCE_DURATION = 4.0f;
    // delay before starting recognition
    private static final float DEFAULT_DELAY = 2.0f;
    // waveform chunk size
    private static final int   DEFAULT_SPEECH_CHUNKSIZE = 1024;
    /**
     * These are overwritten before each utterance by setValueForVariable, which matches them by
     * variable name.
     */
    float m_utteranceDuration = DEFAULT_UTTERANCE_DURATION;
    float m_delay = DEFAULT_DELAY;
    int   m_speechChunkSize = DEFAULT_SPEECH_CHUNKSIZE;
    float m_checkIntervalMultiplier = 1;

    // time when the result (or an abort) arrived
    private long            resultTime;
    /**
     * running is cleared by recognitionComplete or resultHandler, and okToRun by onPause or
     * onDestroy. The wait for results in runUtterance ends on either.
     */
    private volatile boolean running = false;
    private volatile boolean okToRun = false;
    private String          m_guttId = null;
    
    // list of variables used for this test
    List<SpeedtestVariable> m_variables = new ArrayList<SpeedtestVariable>();
    
    public Speedtest() {
        okToRun = true;
    }
    
        
    /** Add a variable to the speedtest 
     * @param name - name of the variable (used for column headings of logging of values).
     * @param min - minimum value of the variable to be tested 
     * @param max - maximum value of the variable to be tested
     * @param useExpProb - should we use an exponential probability or a flat one
     * @param numSteps - How many steps do we want between min and max
     */
    public void addVariable(String name, float min, float max, boolean useExpProb, int numSteps) {
        SpeedtestVariable stv = new SpeedtestVariable(name, min, max, useExpProb, numSteps);
        m_variables.add(stv);
    }

    /** Get the string containing the output header (field names, tab separated) 
     * for logging 
     */
    public String getOutputHeader() {
        // With variables WaitTime and SpeechDuration, the header is
        // "WaitTime\tSpeechDuration\tResponse Time". Rows from runUtterance carry two more fields
        // after the response time: waveform milliseconds and the gutt id.
        String output = null;
        for (SpeedtestVariable stv : m_variables) {
            if (output == null) {
                output = stv.getName();
            } else {
                output = output+"\t"+stv.getName();
            }
        }
        if (output == null) {
            // default
            output = "Response Time";
        } else {
            output = output+"\tResponse Time";
        }
        return output;
    }
    
    /** When the activity gets paused set okToRun to false which 
     * will stop the run of this Speedtest (if it is running)
     */
    public void onPause() {
        okToRun = false;
    }
    
    /** Called when activity is destroyed, make sure we cancel outstanding recognition */
    public void onDestroy() {
        okToRun = false;
        RecognitionManager.cancelRecognition();
    }
    
    /** Called by startRecognition to get context for passing into initiateRecognition starter */
    private Context getCurrentContext() {
        ApplicationAdaptor appAdaptor = ApplicationAdaptor.getInstance();         
        Application application = (Application)appAdaptor.getApplication();
        Context context = null;
        if (application != null) {
            context = application.getApplicationContext();
        } 
        return context;
    }
    
    /** Call start recognition to start recording speech */
    private void startRecognition() {
        RecognitionManager recognitionManager = RecognitionManager.getInstance();
        SRContext srContext = recognitionManager.getSRContext();
        srContext.setFieldContext("Belviren");
        srContext.setFieldID("vp_main");
        RecognitionManager.setResultDispatcher(this);
        RecognitionManager.initiateRecognition(this.getCurrentContext());
    }


    /** Run the next utterance.  This means, set the variable values, send in the fake utterance,
     * wait for the result, and return a string containing timing information and the
     * variable values.
     * @param activity - calling activity (not used)
     * @param utteranceIndex - index into which fake waveform file wee want to test
     * @return - string containing timing result and variable values (tab separated for 
     * easy inserting into a spreadsheet).
     */
    public String runUtterance(Activity activity, int utteranceIndex) {
        
        // Reset here so that an earlier onPause or onDestroy does not end this run's wait at once.
        okToRun = true;
        
        // get next values for each variable and set it so that 
        // it will take effect in this test utterance
        Iterator<SpeedtestVariable> it = m_variables.iterator();
        // Values are drawn before the delay, so a new WaitTime already applies to this utterance.
        while (it.hasNext()) {
            SpeedtestVariable stv = it.next();
            setValueForVariable(stv);
        }

        // sleep for m_delay before starting recognition
        if (m_delay > 0) {
            try {
                // m_delay is in seconds; for example 2.5 sleeps 2500 ms.
                Thread.sleep((int)(m_delay * 1000.0));
            } catch (InterruptedException e) {
            }
        }
        
        setupRecognitionClassesForTimingTest(utteranceIndex); 
        
        // start recognition (but it will wait for us to say that we are  sending a waveform to it)
        long startTime = System.currentTimeMillis();
        // Left empty when no non-null response arrives.
        m_guttId = "";
        startRecognition();
        running = true;
        resultTime = 0;
        
        log.info("done with startRecognition sleeping for "+m_utteranceDuration);
        // Polls every 50 ms until the fake waveform has been sent. This wait does not look at
        // okToRun.
        while (RecordControl.isFakeWaveformDone() == false) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }  
        }
        // The response time is measured from here, the end of the audio.
        long stopTime = System.currentTimeMillis();
        long utteranceDuration = stopTime - startTime;
        log.info("Done with waveform dur "+utteranceDuration);
        // send end of speech indicator
        RecognitionManager.processRecognition();

        log.info("Sent stop running "+running+" ok to run "+okToRun);
        
        // wait for results
        while ((running == true) && (okToRun == true)) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        // log result
        String output = null;
        it = m_variables.iterator();
        while (it.hasNext()) {
            SpeedtestVariable stv = it.next();
            if (output == null) {
                output = Float.toString(stv.getCurrentValue());
            } else {
                output = output + "\t" + Float.toString(stv.getCurrentValue());
            }
        }
        // Seconds from the end of audio to the result. A result 1500 ms after stopTime gives 1.5.
        // If neither a result nor an abort arrived, resultTime is still 0 and the value is a large
        // negative number.
        float overallDelay = (float)(0.001*(resultTime - stopTime));
        if (output == null) {
            // default
            output = Float.toString(overallDelay);
        } else {
            output = output+"\t"+Float.toString(overallDelay); 
        }
        // Row layout: variable values, response seconds, waveform milliseconds, gutt id, all tab
        // separated.
        output = output + "\t" + utteranceDuration + "\t" +m_guttId;
        // Puts the Recorder defaults back after every utterance.
        restoreRecognitionClassesAfterTimingTest();
        return output;
    }

    /** Set up some ASR classes for timing test.  This includes telling RecordControl
     * to send in the right waveform and setting up Recorder's variables 
     * @param utteranceIndex - index for utterance so that utterances can be in a list and read in 
     */
    private void setupRecognitionClassesForTimingTest(int utteranceIndex) {
        // tell RecordControl which raw file to send in as the utterance
        String utteranceFile = "/sdcard/time200_swapped_raw_16k/"+utteranceIndex+".swapped.16k.raw";
        // Index 7 reads "/sdcard/time200_swapped_raw_16k/7.swapped.16k.raw".
        RecordControl.SetFakeUtterance(utteranceFile);

        // Set the chunk size and check interval multiplier to use for this run
        Recorder.debugSetAudioStreamingSize(m_speechChunkSize, m_checkIntervalMultiplier);
    }
    
    /** restore Recorder's default chunk size and check interval multiplier */
    private void restoreRecognitionClassesAfterTimingTest() {
        Recorder.debugSetAudioStreamingSize(DEFAULT_SPEECH_CHUNKSIZE, 1.0f);
    }
    /** Set the current variable's value (this will take effect when we start then next utterance)
     * @param stv - variable whose value we want to set this time around
     */
    private void setValueForVariable(SpeedtestVariable stv) {
        // get the random value for this variable
        float value = stv.getRandomValue();
        String name = stv.getName();
        // Names are matched exactly and case-sensitively. A variable with any other name still
        // gets a value drawn, but the value changes nothing.
        if (name.equals("WaitTime") == true) {
            // value is just set here, then when we do "runUtterance" we will wait 
            // before sending in the audio
            m_delay = value;
        } else if (name.equals("SpeechDuration") == true) {
            m_utteranceDuration = value;
        } else if (name.equals("SpeechChunkSize") == true) {
            // The fractional part is dropped, so 1023.9 becomes 1023.
            m_speechChunkSize = (int) value;
        } else if (name.equals("checkIntervalMultiplier") == true) {
            m_checkIntervalMultiplier = value;
        }
    }
    
    /** Speedtest listener implementation, called when recognition is complete */
    public void recognitionComplete() {
        log.info("got recognition complete");
        running = false;
    }
    
    /** Speedtest listener implementation, called when the system performs an action */
    public void registerEvent(String event) {
        log.info("Got event "+event);
        // Result and Abort both stamp the time. Other events are only logged.
        if (event.equals("Result") == true) {
            resultTime = System.currentTimeMillis();
        }
        if (event.equals("Abort") == true) {
            // on an abort just say that the recognition time is whatever we are at the moment.
            resultTime = System.currentTimeMillis();
        }
    }
    
    /** Result Dispatcher implementation - we get results from here.
     */
    public boolean resultHandler(SRRecognitionResponse asrResponse) {
        // A null response still ends the wait. The fake utterance is cleared only for a non-null
        // one.
        log.info("got resultHandler call response "+asrResponse);
        resultTime = System.currentTimeMillis();
        running = false;
        if (asrResponse != null) {
            m_guttId = asrResponse.getGUttId();
            RecordControl.SetFakeUtterance(null);
        }
        return true;
    }

}
