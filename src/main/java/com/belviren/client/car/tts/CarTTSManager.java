package com.belviren.client.car.tts;

import android.content.Context;

import com.belviren.client.R;
import com.belviren.client.audio.AudioRequest;
import com.belviren.client.audio.IAudioPlaybackService;
import com.belviren.client.audio.MultiPartAudioRequest;
import com.belviren.client.audio.TTSRequest;
import com.belviren.client.car.CarActivityDelegate;
import com.belviren.client.settings.Settings;
import com.belviren.client.util.SMSUtil;

/**
 * Holds the TTS notifications used in Car mode. These messages are
 * defined using Android string resources.
 * 
 * This class is responsible for running tasks that pre-cache notifications
 * to the TTS cache, for providing the startup and home prompts (which the
 * user can customize), and for helpers that speak notifications and
 * messages through a CarActivityDelegate.
 * 
 */

public class CarTTSManager {
	/**
	 * An enumeration that represents TTS notification string resources.
	 * This class allows these requests to be added/removed in a central place.
	 * 
	 * The actual enumeration is implemented as static final integer
	 * fields; CarTTSCacheTask reads all of them by reflection to cache
	 * every notification.
	 * 
	 */

	public interface Requests {

		/**
		 * Every member here must be a static int string resource id, because CarTTSCacheTask reads
		 * each field with getInt and queues it for caching. A field of another type makes getInt
		 * throw, and the fields after it are not queued.
		 */
		final static int SAFEREADER_ON = R.string.safereader_announce_on;
		final static int SAFEREADER_OFF = R.string.safereader_announce_off;
		final static int SAFEREADER_SPEAK_REPLY = R.string.car_safereader_speak_reply;
		final static int SAFEREADER_NEW_SMS_FROM = R.string.safereader_new_sms_from;
		final static int SAFEREADER_NEW_SMS_CMD_READ = R.string.safereader_new_sms_cmd_read;
		final static int SAFEREADER_NEW_SMS_CMD_REPLY = R.string.safereader_new_sms_cmd_reply;

		final static int HOME_PROMPT_DEFAULT = R.string.what_would_you_like_to_do;
		final static int HOME_PROMPT_FIRST_TIME = R.string.car_tts_HOME_PROMPT_DEMAND_FIRST_TIME;
		final static int STARTUP_PROMPT_DEFAULT = R.string.car_tts_STARTUP_PROMPT_DEFAULT;
		final static int ERROR_OCCURRED = R.string.car_tts_ERROR_OCCURRED;

		final static int SMS_PROMPT = R.string.car_sms_text_who;
		final static int SMS_SAY_MESSAGE = R.string.car_tts_SMS_SAY_MESSAGE;
        final static int SMS_SAY_MESSAGE_CONFIRM = R.string.car_tts_SMS_SAY_MESSAGE_CONFIRM_DEMAND;
        final static int SMS_SEND_CONFIRM = R.string.car_tts_SMS_SEND_CONFIRM_DEMAND;
        final static int SMS_SENDING_CONFIRM = R.string.car_tts_SMS_SENDING_CONFIRM_DEMAND;
        final static int SMS_SENT_CONFIRM = R.string.car_tts_SMS_SENT_CONFIRM_DEMAND;
        final static int SMS_REPLY = R.string.car_tts_SMS_REPLY;
		final static int SMS_MESSAGE_BLANK = R.string.car_tts_SMS_MESSAGE_BLANK_DEMAND;
		final static int SMS_SEND_ERROR = R.string.car_tts_SMS_SEND_ERROR_DEMAND;
		final static int SMS_MESSAGE_FROM = R.string.car_tts_SMS_MESSAGE_FROM;

		final static int NAV_PROMPT = R.string.car_tts_NAV_PROMPT_DEMAND;
		final static int NAV_NAVIGATING_TO_CONFIRM = R.string.car_tts_NAV_NAVIGATING_TO_CONFIRM_DEMAND;

		final static int VD_CALL = R.string.car_tts_VD_CALL;
		final static int VD_CHOOSE_TYPE = R.string.car_tts_VD_CHOOSE_TYPE_DEMAND;
        final static int VD_MULTIPLE_TYPES = R.string.car_tts_VD_MULTIPLE_TYPES_DEMAND;
		final static int VD_MULTIPLE_CONTACTS = R.string.car_tts_VD_MULTIPLE_CONTACTS_DEMAND;
		final static int VD_CALLING_CONFIRM = R.string.car_tts_VD_CALLING_CONFIRM_DEMAND;
		final static int VD_NO_MATCHING_TYPE = R.string.car_tts_VD_NO_MATCHING_TYPE;
        final static int CALL_PROMPT = R.string.who_would_you_like_to_call;
        final static int BLUETOOTH_ON = R.string.car_tts_BLUETOOTH_ON;
		final static int BLUETOOTH_OFF = R.string.car_tts_BLUETOOTH_OFF;
		final static int TASK_CANCELLED = R.string.car_tts_TASK_CANCELLED;

		final static int KEYWORD_SPOT_OFF_BRIEF    = R.string.car_tts_KEYWORD_SPOT_OFF_BRIEF_DEMAND;
		final static int KEYWORD_SPOT_ON           = R.string.car_tts_KEYWORD_SPOT_ON_DEMAND;
		final static int KEYWORD_SPOT_ON_BRIEF     = R.string.car_tts_KEYWORD_SPOT_ON_BRIEF_DEMAND;
		
		final static int NO_MATCHES = R.string.car_tts_NO_MATCHES_DEMAND;
		final static int NO_MATCH = R.string.car_tts_NO_MATCH_DEMAND;
	}

	/**
	 * CarTTSCacheTask calls onCachingStarted before the workers start and onCachingFinished(true,
	 * "") once every queued item is done. Updates and the finish call come from worker threads,
	 * not the main thread.
	 */
	public interface CachingListener {
		void onCachingStarted();

		/**
		 * Receives the completed share as a fraction from 0 to 1, despite the parameter name.
		 */
		void onCachingUpdated(float percentComplete);

		void onCachingCancelled();

		void onCachingFinished(boolean status, String message);
	}

	/**
	 * This method is used to reset any user-customizable messages to their
	 * default settings, including the STARTUP and HOME prompts. This method
	 * simply calls setString() from the Settings class.
	 * 
	 * @param context
	 *            The current application context
	 */
	public static void resetCustomizablePrompts(Context context) {
		// These keys must match the ones read in getHomePrompt and getStartupPrompt, or a reset
		// will not take effect.
		Settings.setString("tts_carmode_home_prompt", context
				.getString(CarTTSManager.Requests.HOME_PROMPT_DEFAULT));
		Settings.setString("tts_carmode_startup_prompt", context
				.getString(CarTTSManager.Requests.STARTUP_PROMPT_DEFAULT));
	}

	/**
	 * This method gets the current user-defined startup prompt, using the value
	 * in user's settings if available; otherwise uses the default.
	 * 
	 * @param context
	 *            The current Context
	 * @return A TTSRequest object representing the text/audio for the startup
	 *         prompt.
	 */
	public static TTSRequest getStartupPrompt(Context context) {
		// Holds the startup default, despite its name. It is used only when no startup prompt is
		// saved in Settings.
		String defaultHomePrompt = context
				.getString(CarTTSManager.Requests.STARTUP_PROMPT_DEFAULT);
		return TTSRequest.getPrompt(Settings.getString("tts_carmode_startup_prompt",
				defaultHomePrompt), context);
	}
	
	/**
	 * This method gets the prompt played at the home screen. On the first run
	 * this is the HOME_PROMPT_FIRST_TIME prompt; afterwards the user's custom
	 * home prompt is used if set, otherwise HOME_PROMPT_DEFAULT.
	 * 
	 * @param context
	 * @return A TTSRequest object representing the text/audio for the home
	 *         prompt.
	 */
	public static TTSRequest getHomePrompt(Context context) {
		TTSRequest tts;

		// A missing flag counts as a first run. The flag is cleared before the prompt is built, so
		// the first-time prompt is returned only once per settings store, even if it is never
		// played.
		if (Settings.getBoolean("car_first_run_calypso", true)) {
			Settings.setBoolean("car_first_run_calypso", false);
			tts = TTSRequest.getPrompt(
					CarTTSManager.Requests.HOME_PROMPT_FIRST_TIME, context);
		} else {
			// A customized home prompt wins. Otherwise the default string resource is spoken.
			String defaultHomePrompt = context.getString(CarTTSManager.Requests.HOME_PROMPT_DEFAULT);
			String msg = Settings.getString("tts_carmode_home_prompt", defaultHomePrompt);
		    tts = TTSRequest.getPrompt(msg, context);
		}
		return tts;
	}

	/**
	 * This method starts caching all pre-defined notifications.
	 * 
	 * @param listener A CachingListener instance.
	 * @param context Your activity.
	 * @return An instance of a CarTTSCacheTask. 
	 */
    public static CarTTSCacheTask cacheRequests(CachingListener listener, Context context) {
        // Each call builds a new task with its own workers and progress counter. Calling it twice
        // caches everything twice and reports to both listeners separately.
        CarTTSCacheTask cache = new CarTTSCacheTask();
        cache.cacheRequests(listener, context);
        return cache;
    }
	
	/**
	 * This method is used to play audio notifications in Car mode. This
	 * method is intended to play *only* notifications spoken by the
	 * application, and not prompts.
	 * 
	 * @param textId An android string resource; this should be one of the 
	 * CarTTSManager.Requests values, or one of the Interactive-Mode TTS R.string
	 * values. 
	 * @param delegate A CarActivityDelegate that represents the currently-running
	 * CarActivity.
	 * 
	 * @return The TTSRequest instance that will be passed to the audio playback
	 * service.
	 */
	public static TTSRequest speakNotification(int textId, CarActivityDelegate delegate) {
		// Same as the three-argument form, with no playback listener.
		return speakNotification(textId, delegate, null);
	}

    /**
     * Speaks the resource ids in the given order as one multipart request instead of separate
     * requests. The request holds one part per id.
     */
    public static MultiPartAudioRequest speakMultipartNotification(CarActivityDelegate delegate, int... textIds) {
        AudioRequest[] list = new AudioRequest[textIds.length];

        for (int idx = 0; idx < textIds.length; idx++) {
            // Strings are resolved against the delegate's activity, so the delegate must have a
            // live activity when this is called.
            list[idx] = TTSRequest.getNotification(textIds[idx], delegate.getActivity());
        }

        MultiPartAudioRequest multipartRequest = MultiPartAudioRequest.getMultipartRequest(list);

        delegate.speak(multipartRequest);
        return multipartRequest;
    }

    /**
     * This method is used to play audio notifications in Car mode. This
     * method is intended to play *only* notifications spoken by the
     * application, and not prompts.
     *
     * @param textId An android string resource; this should be one of the
     * CarTTSManager.Requests values, or one of the Interactive-Mode TTS R.string
     * values.
     * @param delegate A CarActivityDelegate that represents the currently-running
     * CarActivity.
     *
     * @param listener The playback listener passed with the TTSRequest.
     * @return The TTSRequest instance that will be passed to the audio playback
     * service.
     */
    public static TTSRequest speakNotification(int textId, CarActivityDelegate delegate,
            IAudioPlaybackService.AudioPlaybackListener listener) {
        // Notifications are built from a string resource id. Prompts go through
        // TTSRequest.getPrompt instead.
        TTSRequest item = TTSRequest.getNotification(textId, delegate.getActivity());
        delegate.speak(item, listener);
        return item;
    }

    /**
     * This method is used to speak a message in Car mode.
     *
     * @param msg The message to speak.
     * @param delegate A CarActivityDelegate that represents the currently-running
     * CarActivity.
     *
     * @param listener The playback listener passed with the TTSRequest.
     * @return The TTSRequest instance that will be passed to the audio playback
     * service.
     */
    public static TTSRequest speakMessage(String msg, CarActivityDelegate delegate,
            IAudioPlaybackService.AudioPlaybackListener listener) {
        // Builds a message request rather than a notification, so the text is treated as message
        // content.
        TTSRequest item = TTSRequest.getMessage(msg, delegate.getActivity());
        delegate.speak(item, listener);
        return item;
    }

    /**
     * This method is used to speak a text message in Car mode.
     *
     * @param message The message to speak.
     * @param delegate A CarActivityDelegate that represents the currently-running
     * CarActivity.
     *
     * @param listener The playback listener passed with the TTSRequest.
     * @return The TTSRequest instance that will be passed to the audio playback
     * service.
     */
    public static TTSRequest speakMessage(SMSUtil.TextMessage message, CarActivityDelegate delegate,
            IAudioPlaybackService.AudioPlaybackListener listener) {
        // Builds the request from the text message object itself instead of a plain string.
        TTSRequest item = TTSRequest.getMessage(message, delegate.getActivity());
        delegate.speak(item, listener);
        return item;
    }
	
	/**
	 * This method is used to speak a message in Car mode.
	 * 
	 * @param text
	 *            The text to speak.
	 * @param delegate
	 * @return The TTSRequest that will be played, or is being played back.
	 */
	public static TTSRequest speakMessage(String text, CarActivityDelegate delegate) {
		return speakMessage(text, delegate, null);
	}

	/**
	 * This method is used to speak a text message in Car mode.
	 * 
	 * @param message
	 *            The text message to speak.
	 * @param delegate
	 * @return The TTSRequest that will be played, or is being played back.
	 */
	public static TTSRequest speakMessage(SMSUtil.TextMessage message, CarActivityDelegate delegate) {
		return speakMessage(message, delegate, null);
	}

  /**
	 * This method is used to play audio notifications in Car mode, using
	 * the given text string to play back the notification.
	 * 
	 * @param text
	 *            A text string representing the notification.
     * @param delegate
	 *            
	 * @return The TTSRequest that will be played, or is being played back.
	 */
	public static TTSRequest speakCachedNotification(String text, CarActivityDelegate delegate) {
		// Same as the three-argument form, with no playback listener.
		return speakCachedNotification(text,delegate,null);
	}

	/**
	 * This method is used to play audio notifications in Car mode, using
	 * the given text string to play back the notification.
	 * 
	 * @param text
	 *            A text string representing the notification.
	 * @param delegate
	 * @param listener
     *        The playback listener passed with the TTSRequest.
	 * @return The TTSRequest that will be played, or is being played back.
	 */
	public static TTSRequest speakCachedNotification(String text, CarActivityDelegate delegate,
			IAudioPlaybackService.AudioPlaybackListener listener) {
		// Builds the notification from literal text instead of a resource id.
		TTSRequest item = TTSRequest.getNotification(text, delegate.getActivity());
		delegate.speak(item, listener);
		return item;
	}

	/**
	 * This method speaks a background notification.
	 * 
	 * @param resourceId
	 * 		  A string resource of the TTSRequest to play.
	 * @param delegate
	 * 		  A CarActivityDelegate
	 * @return The TTSRequest that will be played, or is being played back.
	 */
	public static TTSRequest speakBackgroundNotification(int resourceId, CarActivityDelegate delegate) {
		TTSRequest item = TTSRequest.getNotification(resourceId, delegate.getActivity());
		// Both speakBackgroundNotification overloads set this same flag; keep them in step. Unlike
		// the other helpers, no playback listener is passed.
		item.setFlag(2);
		delegate.speak(item);
		return item;
	}

	/**
     * This method speaks a background notification.
     * 
     * @param notification
     *        A string representing the text to speak.
     * @param delegate
     *        A CarActivityDelegate
     * @return
     *        The TTSRequest that will be played, or is being played back.
     */
    public static TTSRequest speakBackgroundNotification(String notification,
            CarActivityDelegate delegate) {
        TTSRequest item = TTSRequest.getNotification(notification, delegate.getActivity());
        // Same flag as the resource-id overload.
        item.setFlag(2);
        delegate.speak(item);
        return item;
    }
	
}
