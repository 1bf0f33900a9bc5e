package com.belviren.client.speedtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belviren.client.R;
import com.belviren.client.logging.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Calendar;

/** Create a speed test screen so that we can measure
 * the amount of time between the end of sppech and when we get a result. */
public class SpeedtestScreen extends Activity implements Runnable {
    private static Logger log = Logger.getLogger(SpeedtestScreen.class);
    
    /**
     * The what code for messages that append one result line to the screen.
     */
    private static final int UPDATE_SCREEN = 1;
    /**************** static variables are shared between instances **********/
    // currentOut is the output file for logging
    private static BufferedWriter currentOut = null;
    
    // currentIndex is the current utterance that we are testing and is static so we can continue 
    // testing where we left off if the screen is recreated
    private static int      currentIndex = 0;
    /**
     * Static, like currentIndex, so a recreated screen continues the same test.
     */
    private static int      numUtterances = 0;
        
    /**
     * Stays null until setupTest runs, and run sets it back to null when all utterances are done.
     * While it is null, onCreate starts no thread.
     */
    private static Speedtest         speedTest = null;
    
    /**************** instance variables are not shared between instances **********/
    private TextView        m_tv;
    
    // handler to send response to updateHandler so that the screen can be updated
    private Handler         updateHandler = null;
    private Thread          currentThread = null;
    private volatile boolean threadShouldStop = false;
    
    /** Call this to create a speed test (either from preferences or from some other screen that is 
     * after the preferences screen */
    static public void setupTest() {
        log.info("Creating a new speed test");

        // Number of utterances in the test set
        numUtterances = 200;
        
        // Create a new speed test
        Calendar calendar = Calendar.getInstance();
        speedTest = new Speedtest();
        
        // output file for the log (put it in a file with current day and time so that we don't overwrite existing ones)
        String filename = "/sdcard/st." + calendar.get(Calendar.MONTH) +"_" + calendar.get(Calendar.DAY_OF_MONTH) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE)+".txt";
        try {
            FileWriter output = new FileWriter(filename);
            currentOut = new BufferedWriter(output);

            // Add variables to speedTest 
            speedTest.addVariable("WaitTime",  2, 500, true, 0);
            speedTest.addVariable("SpeechDuration",  2, 20, true, 0);
            speedTest.addVariable("SpeechChunkSize",  500, 3000, false, 0);
            speedTest.addVariable("checkIntervalMultiplier",  1.0f, 3.0f, false, 0);

            currentIndex = 0;

            // Header
            String header = speedTest.getOutputHeader();
            currentOut.write(header);
            currentOut.newLine();
            
        } catch (Exception e) {
            // speedTest is already set, so the test still starts, and the first write in run fails
            // and ends the loop.
            log.info("Had trouble opening outputFile");
        }
    }
    
    /** Called when activity is created */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("*********************** on Create");
        setContentView(R.layout.speedtest);
        
        // TextView for writing current results
        m_tv = (TextView)findViewById(R.id.Speedtest01);
        log.info("Got m_tv "+m_tv);
        if (m_tv != null) {
            m_tv.setText("starting test\n");
        }
        // handler to update screen with results
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_SCREEN:
                    String screenString = (String)msg.obj;
                    if (screenString != null) {
                        m_tv.append(screenString+"\n");
                    }
                    break;
                }
            }
        };

        // A recreated screen resumes at the static currentIndex instead of restarting.
        if (speedTest != null) {
            runTest();
        }
    }
    
    /** Called when activity is paused */
    @Override
    public void onPause() {
        super.onPause();
        log.info("*********************** on Pause");
    }
    
    /** Called when activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        log.info("*********************** on Destroy");
        // stop the test thread
        threadShouldStop = true;
        // and stop running the speedtest
        if (speedTest != null) {
            speedTest.onDestroy();
        }
    }
    
    /** called when activity is going to resume after being paused */
    @Override
    public void onResume() {
        super.onResume();
        log.info("*********************** on Resume speedTest "+speedTest);

    }
    
    /** to run test, we start a thread that runs the utterances and posts the results to the screen */
    private void runTest() {
        log.info("in run test");
        currentThread = new Thread(this);
        threadShouldStop = false;
        log.info("calling thread start");
        currentThread.start();
        
    }
    /** Runnable , called when thread is started from runTest */
    public void run() {
        log.info("in run speedTest "+speedTest);

        // do testing, one thread at a time on the shared static state
        synchronized (SpeedtestScreen.class) {
        if (speedTest != null)  {
            
            // each loop iteration runs one utterance
            try {
                log.info("currentIndex "+currentIndex+" numUtts"+numUtterances+" threadShouldStop "+threadShouldStop);
                while ((currentIndex < numUtterances) && (threadShouldStop == false)) {
                    log.info("running Utterance currentIndex "+currentIndex);
                    String str = speedTest.runUtterance(this, currentIndex);
                    // write current result into file
                    currentOut.write(str);
                    currentOut.newLine();
                    // Flushed after every row so the file holds each completed row even if the
                    // test stops early.
                    currentOut.flush();
                    
                    // post result to current screen
                    String screenString = currentIndex + " " + str;
                    updateHandler.sendMessage(Message.obtain(updateHandler, UPDATE_SCREEN, screenString));
                    currentIndex++;
                }
                // Only a finished test closes the file, clears speedTest so later screens start
                // nothing, and finishes the activity.
                if (currentIndex >= numUtterances) {
                    currentOut.close();
                    log.info("************** currentIndex "+currentIndex+" numUtts "+numUtterances+" DONE");
                    speedTest = null;
                    log.info("done - calling finish");
                    this.finish();
                }
            } catch (Exception e) {
                // Any exception, including one from runUtterance, ends the loop with only this log
                // line.
                log.info("Had IO trouble writing log");
            }
        }
        }
    }

}
