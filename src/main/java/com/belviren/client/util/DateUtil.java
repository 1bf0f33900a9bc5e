package com.belviren.client.util;

import android.content.res.Resources;

import com.belviren.client.R;
import com.belviren.client.BelvirenApplication;

import java.sql.Date;

/**
 * Formats the time elapsed since a date as a localized "ago" string.
 */
public class DateUtil {
	public static Resources res;
	
  static {
	  // Runs once, when the class first loads, so the application instance must already exist.
	  res = BelvirenApplication.getInstance().getResources();
  }
	
	
	/**
	 * Convert a relative date to string. e.g. - instead of showing
	 * Sep 26, 2009 12:00 it will show as 1 day ago
	 * If time different is larger than 24 hours it will show number of days.
	 * If time difference is less than 24 hours it will show number of hours.
	 * if time difference is less than 60 minuts it will show number of minuts.
	 * If time difference is less than 60 seconds it will show "just now".
	 * @param dateToConvert
	 * @return
	 */
	public static String convertDateToReference(Date dateToConvert) {
		long diffTimeMs;
		Date now = new Date(System.currentTimeMillis());
		// A future date gives a negative difference and shows "just now". Counts are truncated:
		// 119 minutes is 7,140,000 ms, and 7,140,000 / 3,600,000 = 1, so it shows 1 hour.
		diffTimeMs = now.getTime() - dateToConvert.getTime();
		String result = "";
		if (diffTimeMs < 1000 * 60) 
		{//one minute
			result = res.getString(R.string.social_api_just_now);
		}
		else if (diffTimeMs < 60000 * 60) 
		{//one hour
			// The singular string is used only when the truncated count is exactly 1.
			if (diffTimeMs / 60000 == 1) 
			{
				result = String.format(res.getString(R.string.util_min_ago), diffTimeMs / 60000);
			}
			else
			{
				result = String.format(res.getString(R.string.util_mins_ago), diffTimeMs / 60000);
			}
		}
		else if (diffTimeMs < 86400000)
		{//one day
			if (diffTimeMs / 3600000 == 1)
			{
				result = String.format(res.getString(R.string.util_hour_ago), diffTimeMs/3600000);
			}
			else
			{
				result = String.format(res.getString(R.string.util_hours_ago), diffTimeMs/3600000);
			}
		}
		else
		{
			if (diffTimeMs/86400000 == 1)
			{
				result = String.format(res.getString(R.string.util_day_ago),diffTimeMs / 86400000);
			}
			else
			{
				result = String.format(res.getString(R.string.util_days_ago),diffTimeMs / 86400000);
			}
		}

		return result;
	}
}
