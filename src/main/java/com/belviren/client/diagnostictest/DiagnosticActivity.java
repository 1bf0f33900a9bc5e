/*
 * Builds a diagnostic report for the device and its network checks, shows it in two text views and
 * saves a plain-text copy to external storage. onCreate drives every step: the phone section is
 * rebuilt from ConnectionManager state each time generatePhoneDiagnostics is called, while the
 * GET/POST and audio checks append their HTML in turn to the shared mainReport string, so they
 * must run before that string is displayed or written. Each check times its own blocking calls
 * with pairs of Date readings. The total run time is appended to the network view only after the
 * file is written, so the saved file does not include it.
 */
package com.belviren.client.diagnostictest;

import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.belviren.client.R;
import com.belviren.client.http.URL;
import com.belviren.client.net.ConnectionManager;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.settings.Settings;
import com.belviren.client.ui.VLActivity;
import com.belviren.client.vlservice.response.Action;
import com.belviren.client.vlservice.response.ActionList;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs all checks once in onCreate, shows them as HTML on screen and writes the same text to a new
 * file under BelvirenDebug on external storage.
 */
public class DiagnosticActivity extends VLActivity 
{
	private TextView phoneDiagnosticTextView;
	private TextView networkDiagnosticTextView;
	
	/**
	 * Network section HTML; the check methods only ever append to it, so the order they are called
	 * in onCreate is the order their sections appear.
	 */
	private String mainReport = "";
	
	protected synchronized void onCreate(Bundle savedInstance) 
	{
		super.onCreate(savedInstance);
		setContentView(R.layout.diagnostic_activity);
		
		// Start of the total run time, which covers the phone section, all network checks and the
		// file write.
		long start = System.currentTimeMillis();
		
		phoneDiagnosticTextView = (TextView) findViewById(R.id.phone_diagnostics);
		phoneDiagnosticTextView.setText(Html.fromHtml(generatePhoneDiagnostics()));
		
        ConnectionManager cm = ConnectionManager.getInstance();
        
        // useSSL is set after construction and before the check reads url.url, so the check sees
        // the flag already set.
        URL server = new URL(SRServerDetails.getServerName(), 80, "/voicepad/sr");
        server.useSSL = true;
        generateGetPostDiagnostic("ASR Server", server, cm);
        
        // The same variable is reused for the TTS check, with the URL taken as is from
        // SRServerDetails.
        server = SRServerDetails.getTTSURL();
        generateGetPostDiagnostic("TTS Server", server, cm);
        generateUttDiagnostic(cm);
        	
        networkDiagnosticTextView = (TextView) findViewById(R.id.network_diagnostics);
        networkDiagnosticTextView.setText(Html.fromHtml(mainReport));
        
        try
        {
	        // The file name carries the current time in milliseconds, so each run normally makes a
	        // new file; the exists/delete branch only matters if a name repeats, and mkdir creates
	        // just the last folder level.
	        File debugDirectory = new File(Environment.getExternalStorageDirectory().getPath() + "/BelvirenDebug");
	        File file = new File(debugDirectory, "BelvirenDebug" + System.currentTimeMillis() + ".txt");
	        if (!debugDirectory.exists())
	        	debugDirectory.mkdir();
	        if (file.exists())
	        	file.delete();
        
	        file.createNewFile();
	        PrintWriter pw = new PrintWriter(new FileWriter(file));
	        // Html.fromHtml turns the HTML into styled text whose string form has no tags, so the
	        // file gets plain text; the phone section is generated again here, so its values can
	        // differ slightly from the ones on screen.
	        pw.println(Html.fromHtml(generatePhoneDiagnostics()));
	        pw.println(Html.fromHtml(mainReport));
	        pw.flush();
	        pw.close();
	        
	        Toast.makeText(this, "File successfully saved to SD card in the BelvirenDebug folder.", Toast.LENGTH_LONG).show();
        }
        catch(IOException e)
        {
        	// Any IOException from creating or writing the file only shows this toast; both views
        	// already hold the report.
        	Toast.makeText(this, "Failed to create debug text file.", Toast.LENGTH_LONG).show();
        }
        
        long end = System.currentTimeMillis();
		// The elapsed value is in milliseconds but printed without a unit.
		networkDiagnosticTextView.append(Html.fromHtml("<br/><br/><b><i>Total run time:  </b></i>" + (end-start)));
        
	}
	
	/*
	 * Report all information about the current phone and carrier
	 */
	private String generatePhoneDiagnostics()
	{
		// These defaults stay in the report when getNetworkInfo returns null, so the rows then
		// read "null" and the wifi link speed row is left out.
		String report = "";
        String networkType = "null";
    	String reason = "null";
    	String wifi = "null";
    	String airplaneMode = "disabled";
        ConnectionManager cm = ConnectionManager.getInstance();
        
        if(cm.getNetworkInfo() != null)
        {
	    	networkType = cm.getNetworkInfo().getSubtypeName();
	    	reason = cm.getNetworkInfo().getReason();
	    	wifi = cm.getNetworkInfo().getTypeName();
        }
        
        if(cm.isAirplaneModeEnabled())
        	airplaneMode = "enabled";
        
        report+="<b> Airplane mode is " + airplaneMode + "</b><br/>";
        report+="<b>Carrier:  </b>" + cm.getCarrierName() + "<br/>";
        report+="<b>Network Type:  </b>" + cm.getNetworkTypeName() + "<br/>";
    	report+="<b>Network Type:  </b>" + networkType + "<br/>";
    	report+="<b>Reason:  </b>" + reason + "<br/>";
    	report+="<b>Wifi / mobile?:  </b>" + wifi + "<br/>";
    	report+="<b>CDMA Signal:  </b>" + cm.getCdmaSignal() + " dBm<br/>";
        report+="<b>Evdo Signal:  </b>" + cm.getEvdoSignal() + " dBM<br/>";
        report+="<b>GSM Signal:  </b>" + cm.getGsmSignal() + " asu<br/>";
    	
    	// The check ignores case, so a type name of "WIFI" or "wifi" both add the link speed row.
    	if(wifi.equalsIgnoreCase("wifi"))
    	{
    		report+="<b>Wifi link speed:  </b>" + cm.getWifiLinkSpeed() + " Mbps<br/>";
    	}
    	
    	return report;
	}
	
	/*
	 * Try to GET and POST to the given server and display the results
	 */
	private void generateGetPostDiagnostic(String server, URL url, ConnectionManager cm)
	{
		// Each request is timed on its own with wall-clock readings around the blocking call, for
		// example 120 ms for GET and 95 ms for POST, and the section ends with a blank line.
		mainReport += "<b><i>" + server + ":  </b></i><br/>";
        Date start = new Date();
        mainReport += "<b>Get response:  </b>" + cm.getGetResponseFromServer(url.url) + "<br/>";
        Date end = new Date();
        mainReport += "<b>Response time:  </b>" + (end.getTime()-start.getTime()) + " ms<br/>";
        
        Date start1 = new Date();
        mainReport+="<b>Post response:  </b>" + cm.getPostResponseFromServer(url.url) + "<br/>";
        Date end1 = new Date();
        mainReport+="<b>Response time:  </b>" + (end1.getTime()-start1.getTime()) + " ms<br/><br/>";
	}
	
	/*
	 * Send an audio request to the server
	 */
	private void generateUttDiagnostic(ConnectionManager cm)
	{
		mainReport += "<b><i>Utt test:  </i></b><br/>";
        Date start = new Date();
        // A null action list is reported as "No connection."; otherwise every action's name and
        // parameters are listed.
        ActionList actionList = cm.getAudioResponseFromServer().getActionList();
        Date end = new Date();
        
        if(actionList != null)
        {
	        for(int actionNum = 0; actionNum<actionList.size(); actionNum++)
	        {
	        	Action currAction = actionList.elementAt(actionNum);
	        	mainReport+="<b>Name:  </b>" + currAction.getName() + "<br/>";
	        	Hashtable params = currAction.getParameters();
	        	
	        	// Keys come out in Hashtable enumeration order, not the order they were added, and
	        	// each value is shown through its toString.
	        	for(Enumeration e = params.keys(); e.hasMoreElements();)
	        	{
	        		String key = (String) e.nextElement();
	        		Object value = params.get(key);
	        		mainReport+="<b>" + key + ":  </b>";
	        		mainReport+=value.toString() + "<br/>";
	        	}
	        }
        }
        else
        {
        	mainReport+= "No connection.<br/>";
        }
        
        mainReport+="<b>Response time:  </b>" + (end.getTime()-start.getTime()) + "<br/><br/>";
        
        String result = "";
        long responseTime = 0;
        
        // The setting defaults to true when absent; when it is off no TTS request is timed and the
        // response time stays 0.
        if(!Settings.getBoolean("use_network_tts", true))
        {
        	result = "Use Network TTS disabled in settings.";
        }
        else
        {
	        result = "Successfully got playback response from server.";
	        
	        Date start1 = new Date();
	        // The result stays as success unless this call reports a timeout, and only this call
	        // is timed.
	        boolean timeout = cm.didTtsRequestTimeout();
	        Date end1 = new Date();
	        if(timeout)
	        {
	        	result = "Failed to get response from TTS server.";
	        }
	        
	        responseTime = (end1.getTime()-start1.getTime());
        }
        
        mainReport += "<b><i>TTS playback test:  </i></b><br/>";
        mainReport += result + "<br/>";
        // No trailing line break is added here; onCreate later adds two breaks before the total
        // run time.
        mainReport += "<b>Response time:  </b>" + responseTime;
	}
	
	
}
