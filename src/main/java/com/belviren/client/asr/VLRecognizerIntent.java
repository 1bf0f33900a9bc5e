package com.belviren.client.asr;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.belviren.client.recognizer.SRContext;

/**
 * The extras another application may put in the intent it starts a recognition with (Android's
 * SpeechRecognizer or the bound VLRecognitionService), besides Android's RecognizerIntent ones,
 * and how they fill the recognition context sent to the server.
 */
public class VLRecognizerIntent {

	/** The field dictated into (default "vp_main"). */
	public static final String EXTRA_FIELD_ID = "com.belviren.client.actions.RECOGNIZE.field_id";
	/** The type of that field, e.g. "Subject" (default none). */
	public static final String EXTRA_FIELD_TYPE = "com.belviren.client.actions.RECOGNIZE.field_type";
	/** The scope of the field (default the calling package). */
	public static final String EXTRA_FIELD_CONTEXT = "com.belviren.client.actions.RECOGNIZE.field_context";
	/** The text the field holds before dictation (default none). */
	public static final String EXTRA_CURRENT_TEXT = "com.belviren.client.actions.RECOGNIZE.current_text";
	/** The cursor position in that text (default 0). */
	public static final String EXTRA_CURSOR_POSITION = "com.belviren.client.actions.RECOGNIZE.cursor_position";

	public static final String DEFAULT_FIELD_ID = "vp_main";

	private VLRecognizerIntent() {}

	/**
	 * Sets every field of ctx from the intent (null for none), so nothing of an earlier recognition
	 * is left in it. The recognition source (Custom6) is the service or screen, context, that
	 * recognises.
	 */
	public static void fillSRContextFromIntent(SRContext ctx, Intent intent, Context context) {
		Intent i = intent != null ? intent : new Intent();
		String fieldID = i.getStringExtra(EXTRA_FIELD_ID);
		ctx.setFieldID(fieldID != null ? fieldID : DEFAULT_FIELD_ID);
		ctx.setFieldType(i.getStringExtra(EXTRA_FIELD_TYPE));
		String fieldContext = i.getStringExtra(EXTRA_FIELD_CONTEXT);
		if (fieldContext == null) {
			fieldContext = i.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE);
		}
		ctx.setFieldContext(fieldContext);
		ctx.setCurText(i.getStringExtra(EXTRA_CURRENT_TEXT));
		ctx.setCursorPos(i.getIntExtra(EXTRA_CURSOR_POSITION, 0));
		ctx.setCustom6(context.getClass().getSimpleName());
	}
}
