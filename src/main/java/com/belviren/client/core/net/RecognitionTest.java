/*
 * Runs a connection test by sending a bundled audio file through a Recognizer built on the
 * supplied ConnectionProvider. executeTest creates and initializes the recognizer and returns its
 * response. validateResponse then requires a non-null response carrying results, and destroy
 * releases the recognizer.
 */
package com.belviren.client.core.net;

import com.belviren.client.core.common.ApplicationAdaptor;
import com.belviren.client.core.recognizer.ClientMeta;
import com.belviren.client.core.recognizer.Recognizer;
import com.belviren.client.core.recognizer.SRServerDetails;
import com.belviren.client.core.recognizer.TimingRepository;
import com.belviren.client.core.recognizer.results.SRRecognitionResponse;
import com.belviren.client.core.vlservice.response.VLServiceResponse;

import java.io.IOException;

/**
 * Overrides ConnectionTest to send an utterance to the core server to 
 * verify connectivity and network setup.
 */
public class RecognitionTest extends ConnectionTest {
    public static final String TEST_UTTERANCE_PATH = "/res/sounds/connection_test_utt.amr";
    /**
     * Held in a field so destroy can reach the recognizer created by the last executeTest call.
     */
    Recognizer recognizer = null;

    /**
     * overrides ConnectionTest.executeTest to actually execute the recognition
     * request against the core server and return the response
     *
     * @return SRRecognitionResponse result from calling Recognizer.recognize(...)
     */
    public VLServiceResponse executeTest(ConnectionProvider connectionProvider) throws IOException {
        SRServerDetails serverDetails = ApplicationAdaptor.getInstance().getConnectionTestServerDetails();
        recognizer = new Recognizer(new TimingRepository(), connectionProvider);
        // init must run before recognize; it receives the test server details and this class's
        // SoftwareMeta from getSoftwareMeta.
        recognizer.init(serverDetails,
                        ClientMeta.getInstance(),
                        getSoftwareMeta());
        
        SRRecognitionResponse results = recognizer.recognize(TEST_UTTERANCE_PATH, 
                                                             ApplicationAdaptor.getInstance().getConnectionTestFieldID());
        
        return results;
    }
    
    public void destroy()
    {
        // Null when executeTest has not run or failed before creating the recognizer.
        if (recognizer != null)
        {
            recognizer.destroy();
        }
    }
    
    public boolean validateResponse(VLServiceResponse response)
    {
    	// Casting null is allowed, and && stops before getResults when the response is null; a
    	// response of another type throws ClassCastException here.
    	SRRecognitionResponse srResponse= (SRRecognitionResponse)response;
    	return (super.validateResponse(response)) && 
    	        (srResponse.getResults() != null);
    } 
}
