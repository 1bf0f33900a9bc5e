package com.belviren.client.net;

import com.belviren.client.recognizer.ClientMeta;
import com.belviren.client.recognizer.Recognizer;
import com.belviren.client.recognizer.SRServerDetails;
import com.belviren.client.recognizer.TimingRepository;
import com.belviren.client.recognizer.results.SRRecognitionResponse;
import com.belviren.client.vlservice.response.VLServiceResponse;

import java.io.IOException;

public class RecognitionTest extends ConnectionTest 
{
	/**
	 * Path of the audio resource recognized during the test.
	 */
	public static final String TEST_UTTERANCE_PATH = "/res/sounds/connection_test_utt.amr";

	/**
	 * The Recognizer that will perform the test.
	 */
	Recognizer recognizer =  null;
	
	
	/**
	 * Initializes the recognizer with a null {@link SRServerDetails} object and recognizes
	 * the test utterance.
	 */
	public VLServiceResponse executeTest( ConnectionProvider connection ) throws IOException
	{

		// Init is given no server details.
		SRServerDetails srServerDetails =  null;

		// Each run creates a new recognizer, and destroy() releases only the latest one, so call
		// it before running again.
		recognizer = new Recognizer ( new TimingRepository(), connection, null );
        recognizer.init (srServerDetails, ClientMeta.getInstance(), getSoftwareMeta() );
		
		return recognizer.recognize( TEST_UTTERANCE_PATH, null );
	}
	
	public void destroy() {
		if( recognizer != null )
			recognizer.destroy();
	}
	
	public boolean validateResponse( VLServiceResponse response ) {
		// Assumes the response came from executeTest. Another response type throws
		// ClassCastException. Null passes the cast, and super returns false before getResults is
		// reached.
		SRRecognitionResponse newResponse = (SRRecognitionResponse) response;
		return super.validateResponse( response ) && newResponse.getResults() != null;
	}
}
