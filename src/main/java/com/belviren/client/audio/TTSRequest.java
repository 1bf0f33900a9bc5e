package com.belviren.client.audio;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.belviren.client.util.SMSUtil;

/**
 * Text for the program to speak: a prompt, notification, contact name, phone type, message or
 * answer, or (SafeReaderAlert) a received message read back with its sender. TTSEngine turns it
 * into audio from the TTS server, or the device's TextToSpeech speaks it.
 */
public class TTSRequest extends AudioRequest implements Parcelable {

	public enum Type { Prompt, Notification, Contact, PhoneType, Message, Answer, MessageReadback }

	public enum MessageReadbackType { Email, SMS }

	public Type type = Type.Notification;

	/**
	 * The text to say; for message readback, the message body.
	 */
	public String body;

	public String subject;
	public String senderAddress;
	public String senderDisplayName;
	public MessageReadbackType messageReadbackType;

	/**
	 * Whether TTSCache keeps the server's audio, so the text is fetched only once. Fixed phrases
	 * and names are; messages and answers are not.
	 */
	public boolean isCacheable = true;

	/**
	 * Whether the device's TextToSpeech may speak the text when the TTS server fails. With network
	 * TTS turned off in the settings the device always speaks.
	 */
	public boolean allowLocalTTS = false;

	/**
	 * The most words of the body read back; 0 reads all.
	 */
	public int wordLimit = 0;

	protected TTSRequest() {
	}

	private static TTSRequest get(Type type, String text, boolean cacheable) {
		TTSRequest req = new TTSRequest();
		req.type = type;
		req.body = text;
		req.isCacheable = cacheable;
		return req;
	}

	public static TTSRequest getPrompt(int resId, Context context) {
		return getPrompt(context.getString(resId), context);
	}

	public static TTSRequest getPrompt(String text, Context context) {
		return get(Type.Prompt, text, true);
	}

	public static TTSRequest getNotification(int resId, Context context) {
		return getNotification(context.getString(resId), context);
	}

	public static TTSRequest getNotification(String text, Context context) {
		return get(Type.Notification, text, true);
	}

	public static TTSRequest getContact(String name, Context context) {
		return get(Type.Contact, name, true);
	}

	public static TTSRequest getPhoneType(String phoneType, Context context) {
		return get(Type.PhoneType, phoneType, true);
	}

	public static TTSRequest getMessage(String text, Context context) {
		return get(Type.Message, text, false);
	}

	/**
	 * A received text message read back with its sender, the name when the sender is a contact
	 * and the address otherwise.
	 */
	public static TTSRequest getMessage(SMSUtil.TextMessage message, Context context) {
		TTSRequest req = get(Type.MessageReadback, message.body, false);
		req.messageReadbackType = MessageReadbackType.SMS;
		req.senderAddress = message.address;
		req.senderDisplayName = message.name;
		// As SafeReader's readback: the device may speak it when the TTS server fails.
		req.allowLocalTTS = true;
		return req;
	}

	public static TTSRequest getAnswer(String answer, Context context) {
		return get(Type.Answer, answer, false);
	}

	/**
	 * The words the device says: the body, and for message readback the sender and subject before
	 * it, each as a sentence. The body is cut to wordLimit words.
	 */
	String getText() {
		String text = limitWords(body);
		if (type == Type.MessageReadback) {
			String sender = senderDisplayName != null ? senderDisplayName : senderAddress;
			text = join(join(sender, subject), text);
		}
		return text == null ? "" : text.trim();
	}

	private String limitWords(String text) {
		if (text == null || wordLimit <= 0) {
			return text;
		}
		String[] words = text.trim().split("\\s+");
		if (words.length <= wordLimit) {
			return text;
		}
		StringBuilder cut = new StringBuilder();
		for (int i = 0; i < wordLimit; i++) {
			cut.append(i == 0 ? "" : " ").append(words[i]);
		}
		return cut.toString();
	}

	private static String join(String first, String second) {
		if (first == null || first.trim().length() == 0) {
			return second;
		}
		if (second == null || second.trim().length() == 0) {
			return first;
		}
		return first.trim() + ". " + second.trim();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(type.name());
		out.writeString(body);
		out.writeString(subject);
		out.writeString(senderAddress);
		out.writeString(senderDisplayName);
		out.writeString(messageReadbackType == null ? null : messageReadbackType.name());
		out.writeInt(isCacheable ? 1 : 0);
		out.writeInt(allowLocalTTS ? 1 : 0);
		out.writeInt(wordLimit);
		out.writeInt(audioFocusType);
	}
}
