/*
 * Ordered list of hints built from six static HTML string arrays, each tagged with its category's
 * drawable id. The constructor fills the list in a fixed order, and randomize shuffles it in
 * place. HintAdapter reads the application's instance by index, so a shuffle changes which hint
 * appears at each row. Each entry is parsed into a Hint when it is added.
 */
package com.belviren.client.home;

import com.belviren.client.R;

import java.util.Collections;
import java.util.Vector;

public class HintList extends Vector<Hint> {
	
	/**
	 * Entries are HTML: command words are wrapped in font colour tags and apostrophes are mostly
	 * written as &apos;, since each string goes through Html.fromHtml in Hint.
	 */
	public static final String[] dial_hints =
	{
		"<font color=#96ccff>Call </font>Ron <font color=#96ccff>mobile</font>",
		"<font color=#96ccff>Call </font>Chris <font color=#96ccff>on her mobile</font>",
		"<font color=#96ccff>Call </font>Stu <font color=#96ccff>work</font>",
		"<font color=#96ccff>Dial </font>Lisa",
		"<font color=#96ccff>Call </font>Dana Reyes <font color=#96ccff>at work</font>",
		"<font color=#96ccff>Call </font>Lee Park <font color=#96ccff>on his mobile</font>",
	};

	/**
	 * Each entry reads: command, contact name, an optional "message" keyword, then the body. Where
	 * the keyword is left out, a coloured single space stands in its place.
	 */
	public static final String[] sms_hints =
	{
		"<font color=#96ccff>Text </font>Derek<font color=#96ccff> </font> When you going to drop Magnum on us, buddy?",
		"<font color=#96ccff>Text </font>Heather<font color=#96ccff> message</font> Are we still going to the gym tonight?",
		"<font color=#96ccff>Text </font>Katie<font color=#96ccff> </font> Where have you been?",
		"<font color=#96ccff>Text </font>John<font color=#96ccff> message</font> How&apos;s it going, John?",
		"<font color=#96ccff>Text </font>Mike<font color=#96ccff> </font> Running a bit late. See you shortly!",
		"<font color=#96ccff>Text </font>Laura<font color=#96ccff> message</font> I&apos;ll pick up the farm share today.",
		"<font color=#96ccff>Text </font>Jennifer<font color=#96ccff> </font> Why are you so cute?",
		"<font color=#96ccff>Text </font>Chao<font color=#96ccff> </font> Happy birthday!",
		"<font color=#96ccff>Text </font>Bob<font color=#96ccff> </font> Where are you? We&apos;re waiting!",
		"<font color=#96ccff>Text </font>Hilario<font color=#96ccff> </font> Do we have a soccer game tonight?",
		"<font color=#96ccff>Text </font>Dana<font color=#96ccff> </font> Are you going tonight?",
		"<font color=#96ccff>Text </font>Hadley<font color=#96ccff> </font> Let&apos;s do this!",
		"<font color=#96ccff>Text </font>Donna<font color=#96ccff> </font> Congratulations on the new condo!",
		"<font color=#96ccff>Text </font>Lee<font color=#96ccff> </font> Make it so!",
		"<font color=#96ccff>Text </font>Erin<font color=#96ccff> </font> How is Barcelona?",
	};

	/**
	 * Email entries give the name, then optional subject and message sections, each introduced by
	 * a coloured keyword.
	 */
	public static final String[] email_hints =
	{
		"<font color=#96ccff>Email </font>Bob<font color=#96ccff> subject</font> Lost<font color=#96ccff> message</font> Running late for the meeting.",
		"<font color=#96ccff>Email </font>Jane<font color=#96ccff> subject</font> This weekend<font color=#96ccff> message</font> I&apos;ll be in NYC, will you?",
		"<font color=#96ccff>Email </font>Chris<font color=#96ccff> message</font> Send me some more of those beats. I need more!",
		"<font color=#96ccff>Email </font>Luis<font color=#96ccff> subject</font> Are we still meeting in Myvo?",
		"<font color=#96ccff>Email </font>Jeff<font color=#96ccff> subject</font> Here&apos;s the right way to do it",
		"<font color=#96ccff>Email </font>Max Doyle<font color=#96ccff> subject</font> Conference call<font color=#96ccff> message</font> I&apos;m on the bridge, where are you?",
		"<font color=#96ccff>Email </font>John Smith<font color=#96ccff> </font> Let&apos;s meet in Hollywood, there&apos;s nothing to do downtown.",
		"<font color=#96ccff>Email </font>Natasha<font color=#96ccff> subject</font> Back?<font color=#96ccff> message</font> Are you back from India yet?",
		"<font color=#96ccff>Email </font>Ray Olsen<font color=#96ccff> subject</font> Beer<font color=#96ccff> message</font> Let&apos;s grab a beer after the meeting!",
		"<font color=#96ccff>Email </font>Troy<font color=#96ccff> subject</font> Trip to Seattle<font color=#96ccff> message</font> Can you pick us up at the airport at 7?",
		"<font color=#96ccff>Email </font>Ryan<font color=#96ccff> subject</font> Game Night<font color=#96ccff> message</font> Do you want me to bring more games?",
		"<font color=#96ccff>Email </font>Chris<font color=#96ccff> subject</font> This weekend<font color=#96ccff> message</font> Will you be back from London in time for dinner honey?",
		"<font color=#96ccff>Email </font>Milena<font color=#96ccff> subject</font> Friday&apos;s at 4<font color=#96ccff> message</font> What&apos;s the venue this week?",
	};

	/**
	 * The two social entries use a posting-update command followed by the status text.
	 */
	public static final String[] social_hints =
	{
		"<font color=#96ccff>Twitter update </font>Why do humans live so far up North?",
		"<font color=#96ccff>Twitter update </font>Does anyone have any good dog names for a female Sheltie?",
	};

	/**
	 * One entry uses a literal apostrophe instead of &apos;; fromHtml renders both the same way.
	 */
	public static final String[] map_hints =
	{
		"<font color=#96ccff>Find </font>Joe's Stone Crab in Miami Beach",
		"<font color=#96ccff>Find </font>Cafe Noir in New York",
		"<font color=#96ccff>Find </font>buffalo mozzarella",
		"<font color=#96ccff>Find </font>carwash in Tallahassee Florida",
		"<font color=#96ccff>Find </font>1600 Pennsylvania Avenue Washington DC",
		"<font color=#96ccff>Find </font>coffee shops on Charles Street Boston",
		"<font color=#96ccff>Find </font>tennis store in Freeport Maine",
		"<font color=#96ccff>Find </font>snorkel shops in Kauai",
		"<font color=#96ccff>Find </font>hang gliding in Half Moon Bay California",
		"<font color=#96ccff>Find </font>11 West 53 Street Manhattan",
		"<font color=#96ccff>Find </font>3 East 53 Street Manhattan",
	};

	/**
	 * The first four entries have no coloured command word, so they render as plain text.
	 */
	public static final String[] search_hints =
	{
		"Manchester United Schedule",
		"Population of Portugal",
		"Weather in Boston",
		"Resorts in Mexico",		
		"<font color=#96ccff>Google </font>bonobo ape habits",
		"<font color=#96ccff>Google </font>best poutine in Boston",
		"<font color=#96ccff>Google </font>dates for Winter Music Conference",
		"<font color=#96ccff>Google </font>Toto concert dates in London",
		"<font color=#96ccff>Search </font>condo sales in Glendale California",
		"<font color=#96ccff>Search </font>Movie times 02138",
		"<font color=#96ccff>Search </font>wedding chapels in Las Vegas",		
		"<font color=#96ccff>Search </font>dating sites",
		"<font color=#96ccff>Search </font>paintings of bananas",
	};
	
	/**
	 * Before any shuffle, indices 0–5 are dial hints, 6–18 email, 19–29 map, 30–42 search, 43–57
	 * sms and 58–59 social, 60 in all. The ids passed here match Hint's TYPE_ constants.
	 */
	public HintList() {
		addAll(dial_hints, R.drawable.icphone_wm);
		addAll(email_hints, R.drawable.icemail_wm);
		addAll(map_hints, R.drawable.icmaps_wm);
		addAll(search_hints, R.drawable.icsearch_wm);
		addAll(sms_hints, R.drawable.icsms_wm);
		addAll(social_hints, R.drawable.icsocial_wm);
		
	}
	
	/**
	 * Shuffles in place with the default random source, changing which hint sits at each adapter
	 * position.
	 */
	public void randomize() {
		Collections.shuffle(this);
		
	}
	
	/**
	 * This overload takes an array rather than a collection and keeps array order; an empty array
	 * adds nothing.
	 */
	void addAll(String[] hints, int type) {
		for (int i=0; i<hints.length; i++) {
			addHint(hints[i], type);
		}
	}
	
	/**
	 * Each Hint parses its HTML on construction, so all 60 entries are parsed inside the
	 * constructor.
	 */
	void addHint(String text, int type) {
		add(new Hint(text, type));
	}
}
