/*
 * Holds string constants for building text-to-speech message requests: tag names, plus fixed
 * values that some of those tags take. There is no state and there are no methods, only static
 * final strings.
 */
package com.belviren.client.audio;

/**
 * Tag names and values for TTS message requests.
 */
public class TTSRequestParams {
	/**
	 * Values for the MessageType tag.
	 */
	public static final String TYPE_CONFIRM = "Confirm";
	public static final String TYPE_SMS = "SMS";
	public static final String TYPE_EMAIL = "Email";
	                            
	/**
	 * Values for the Language tag, written as language-region codes.
	 */
	public static final String LANG_EN_US = "en-US";
	public static final String LANG_EN_GB = "en-GB";
	                            
	/**
	 * Values for the Gender tag.
	 */
	public static final String GENDER_FEMALE = "Female";
	public static final String GENDER_MALE = "Male";
	
	// Parameter tags for request (in alphabetical order)
	public final static String AUDIO = "AudioFormat";
	public final static String BODY = "Body";
	/**
	 * The constant name differs from the tag text: FROM stands for Sender and SUBJ for Subject.
	 */
	public final static String FROM = "Sender";
	public final static String GENDER = "Gender";
	public final static String HEADERS = "Headers";
	public final static String LANG = "Language";
	public final static String PRESILENCE = "PreSilence";
	public final static String REQUEST = "TTSMessageRequest";
	public final static String SUBJ = "Subject";
	public final static String TYPE = "MessageType";
	public final static String VERSION = "Version";
	public final static String VOLUME = "Volume";
	public final static String WORD_COUNT = "WordLimit";
	
	// Parameter values
	public static final String AUDIO_MP3 = "MP3";
	/**
	 * The value group above belongs with the AudioFormat tag.
	 */
	public static final String AUDIO_AMR = "AMR";
}
