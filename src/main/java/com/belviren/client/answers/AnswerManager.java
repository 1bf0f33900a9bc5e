package com.belviren.client.answers;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Fills in what only the phone knows in an answer from the server: the variables {time}, {date}
 * and {day} become the current time, date and weekday in the phone's own formats.
 */
public class AnswerManager {

	public static String replaceAnswerVariables(Context context, String answer) {
		if (answer == null) {
			return null;
		}
		Date now = new Date();
		return answer.replace("{time}", DateFormat.getTimeFormat(context).format(now))
				.replace("{date}", DateFormat.getLongDateFormat(context).format(now))
				.replace("{day}", DateFormat.format("EEEE", now));
	}
}
