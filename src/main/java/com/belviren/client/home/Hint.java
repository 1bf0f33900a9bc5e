/*
 * One home-screen hint: its HTML text is parsed once into a styled Spanned. A drawable resource id
 * serves as both its category and its icon, and the TYPE_ constants are those drawable ids.
 */
package com.belviren.client.home;

import android.text.Html;
import android.text.Spanned;

import com.belviren.client.R;

public class Hint 
{
	public Hint(String text, int type) {
		title = Html.fromHtml(text);
		this.type = type;
		// Both fields hold the same id; HintAdapter reads type_image to set the row icon.
		type_image = type;
	}

	public Spanned title;
	public int type;
	
	public int type_image;

	public static final int TYPE_SEARCH = R.drawable.icsearch_wm; 
	public static final int TYPE_EMAIL = R.drawable.icemail_wm; 
	public static final int TYPE_SMS = R.drawable.icsms_wm; 
	public static final int TYPE_SOCIAL = R.drawable.icsocial_wm; 
	
	public static final int TYPE_VOICE_DIAL = R.drawable.icphone_wm; 
	public static final int TYPE_MAPS = R.drawable.icmaps_wm; 
	
	
}
