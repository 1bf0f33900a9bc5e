package com.belviren.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * Stand-in for the speech recognition server: the host of the SERVER_NAME setting, with
 * /voicepad/sr, /voicepad/srcancel, /voicepad/stats and /voicepad/hello (recognizer/SRRequest,
 * SRStatisticsCollection, vvs/VVServerManager). Plain: it does not listen to the audio. The
 * words of each utterance are given to it in advance (setNextWords); it checks that the request
 * is a well-formed multipart body (a meta part with a Request element, a non-empty audio part and
 * a checksum part holding the CRC32 of the audio; 400 otherwise) and answers in the format
 * recognizer/results/SRResponseParser reads, with those words and the action list a small rule
 * table derives from them (action names and parameters as vvs/VVSDispatcher's handlers read
 * them; a question is answered from the facts of AnswerFacts; for the in-car fields, vp_car_*, a car table first, with the names and parameters
 * car/vvs/CarVVSDispatcher's handlers and the car screens read). It listens on a free loopback
 * port; point the program at it with getHost(). Actions a run pushes (push) ride on the next
 * answer, after its own.
 */
public class RecognitionServerStub extends LoopbackServer {

	private static final String[][] RULES = {
		// pattern, parse type, action, parameters ($n = group n; a parameter with an empty group is left out;
		// @Field = that field of the fact the words find in AnswerFacts, and no fact, no match)
		{ "redial", "dial:def", "DialPage", "Action=redial" },
		{ "(?:what|who|where|when|why|how|which)\\b.*", "question:def", "AnswerQuestion", "Question=$0", "Answer=@Answer",
			"URL=@URL" },
		// a business to call: an article marks it ("call a cab", "call the nearest pharmacy")
		{ "(?:call|dial) (?:an?|the)(?: nearest| closest)? (.+)", "dial:biz", "SuperDialBiz", "Action=call", "To=$1" },
		{ "(?:call|dial) (.+?)(?: (?:on |at )?(?:his |her |the )?(mobile|home|work))?", "dial:def", "SuperDialContact",
			"Action=call", "To=$1", "PhoneType=$2" },
		{ "(?:text|sms|send a text to) (\\S+) (?:saying )?(.+)", "sms:def", "SMSPage", "To=$1", "Message=$2", "ActionType=sms" },
		{ "(?:email|e-mail|send an email to) (\\S+) (?:saying )?(.+)", "email:def", "EmailPage", "To=$1", "Message=$2",
			"ActionType=email" },
		{ "reply (?:saying )?(.+)", "msg:reply", "ReplyPage", "Message=$1" },
		{ "(?:web search|search for|search|google) (.+)", "wsearch:def", "WebSearchPage", "Search=$1", "Engine=default",
			"unknown=false" },
		{ "(?:navigate to|directions to|drive to) (.+)", "nav:def", "Intent", "IntentName=android.intent.action.VIEW",
			"IntentArgument=google.navigation:q=$1" },
		{ "(?:show|open|display) (?:me )?(.+?)'s (?:contact|address|details)(?: card| info)?", "addressbook:open",
			"AddressBook", "Action=open", "Query=$1" },
		{ "(?:open|launch|start) (.+)", "launch:def", "LaunchApp", "AppName=$1" },
		{ "(?:note to self|memo) (.+)", "memo:open", "NoteToSelfPage", "Message=$1", "Type=memo" },
		{ "check ?in(?: (?:at|to) (.+))?", "foursquare:checkin", "SocialPage", "Type=foursquare", "Status=$1" },
		{ "(?:update status|update my status|post) (.+)", "social:def", "SocialPage", "Type=all", "Status=$1" },
		{ "play (?:some )?music", "music:open", "PlayMedia", "Type=Music:External" },
		{ "play (?:the )?radio", "radio:open", "PlayMedia", "Type=Radio:External" },
		{ "translate.*", "translate:def", "Translate", "Type=External" },
		{ "(?:turn )?safe ?reader on", "readback:enable", "LPAction", "Action=safereader:enable" },
		{ "(?:turn )?safe ?reader off", "readback:disable", "LPAction", "Action=safereader:disable" },
		{ "(?:turn )?bluetooth on", "bluetooth:enable", "LPAction", "Action=bluetooth:enable" },
		{ "(?:turn )?bluetooth off", "bluetooth:disable", "LPAction", "Action=bluetooth:disable" },
		{ "(?:car mode|driving mode)", "carmode:start", "LPAction", "Action=carmode:start" },
		{ "(?:go )?home", "home:open", "ShowPage", "PageId=home", "Type=builtin" },
		{ "(?:settings|options)", "options:open", "ShowPage", "PageId=options", "Type=builtin" },
		// businesses: near the phone (no Location: the search is near the position the phone sends), near a
		// place, in a city, or a plural business word alone ("gas stations")
		{ "(?:find |show me )?(?:an? |the |some )?(.+?) (?:nearby|near me|near here|around here)", "localsearch:def",
			"LocalSearchPage", "Search=$1" },
		{ "(?:find |show me )?(?:an? |the |some )?(.+?) near (?:the )?(.+)", "localsearch:def", "LocalSearchPage",
			"Search=$1", "Location=$2" },
		{ "(?:find|show me) (?:an? |the |some )?(.+?) in (.+)", "localsearch:def", "LocalSearchPage", "Search=$1",
			"Location=$2" },
		{ "(?:find|show me) (?:an? |the |some )?(.+)", "localsearch:def", "LocalSearchPage", "Search=$1" },
		{ "what (.+?) (?:are|is) (?:playing|showing|open)\\b.*", "localsearch:def", "LocalSearchPage", "Search=$1" },
		{ "((?:\\w+ )*(?:stations|shops|stores|restaurants|places|hotels|motels|pharmacies|theaters|cinemas|taxis|cabs))",
			"localsearch:def", "LocalSearchPage", "Search=$1" },
		// anything else: a web search the user confirms first
		{ "(.+)", "unknown:def", "WebSearchPage", "Search=$1", "Engine=default", "unknown=true" },
	};

	private static final String[][] CAR_RULES = {
		// field ID pattern, then as RULES; tried first for a car field (vp_car_*)
		{ "vp_car_sms_msg", "send", "sms:send", "LPAction", "Action=send" },
		{ "vp_car_sms_msg", "(.+)", "sms:msg", "UpdatePage", "Message=$1" },
		{ "vp_car_(?:dial|sms)_type", "(?:the |his |her )?(mobile|home|work)(?: number)?", "dial:type", "UpdatePage",
			"PhoneType=$1" },
		{ "vp_car_(?:dial|sms)_contact", "(.+?)(?: (mobile|home|work))?", "dial:contact", "UpdatePage", "To=$1",
			"PhoneType=$2" },
		{ "vp_car_main_safereader", "read(?: it)?(?: again)?", "readback:read", "LPAction", "Action=safereader:read" },
		{ "vp_car_main_safereader", "reply", "readback:reply", "LPAction", "Action=safereader:reply" },
		{ "vp_car_main_safereader", "call(?: back)?", "readback:call", "LPAction", "Action=safereader:call" },
		{ "vp_car.*", "redial", "dial:def", "DialPage", "Action=redial" },
		{ "vp_car.*", "(?:call|dial) (.+?)(?: (?:on )?(?:his |her |the )?(mobile|home|work))?", "dial:def", "DialPage",
			"To=$1", "PhoneType=$2" },
		{ "vp_car.*", "(?:text|sms|send a text to) (\\S+)(?: (?:saying )?(.+))?", "sms:def", "SMSPage", "To=$1",
			"Message=$2" },
		{ "vp_car.*", "(?:read my messages|safe ?reader)", "readback:open", "LPAction", "Action=safereader" },
		{ "vp_car.*", "(?:navigate|drive) home", "nav:home", "LPAction", "Action=navigate:home" },
		{ "vp_car.*", "(?:navigate to|directions to|drive to) (.+)", "nav:def", "Intent",
			"IntentName=android.intent.action.VIEW", "IntentArgument=google.navigation:q=$1", "Query=$1" },
	};

	private final ExecutorService workers;

	private final LinkedList<String> nextWords = new LinkedList<String>();

	private int failStatus;

	private int delayMs;

	private int recognitions;

	private int cancels;

	private String lastMeta;

	private int lastAudioLength;

	private String helloResponse = "<VLServiceResponse><ActionList/></VLServiceResponse>";

	private final List<String> stats = new ArrayList<String>();

	private final StringBuilder pushed = new StringBuilder();

	private RecognitionServerStub() throws IOException {
		super(0);
		workers = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "RecognitionServerStub");
				t.setDaemon(true);
				return t;
			}
		});
		serve("/voicepad/sr", this::recognize);
		serve("/voicepad/srcancel", exchange -> {
			synchronized (this) {
				cancels++;
			}
			readAll(exchange.getRequestBody());
			respond(exchange, 200, "");
		});
		serve("/voicepad/stats", exchange -> {
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			synchronized (this) {
				stats.add(body);
			}
			respond(exchange, 200, "");
		});
		serve("/voicepad/hello", exchange -> {
			readAll(exchange.getRequestBody());
			respond(exchange, 200, getHelloResponse());
		});
	}

	/** Starts the stand-in on a free loopback port. */
	public static RecognitionServerStub start() throws IOException {
		RecognitionServerStub stub = new RecognitionServerStub();
		stub.listen(stub.workers);
		return stub;
	}

	@Override
	public void stop() {
		super.stop();
		workers.shutdownNow();
	}

	/**
	 * The words of the next utterance, e.g. "call Dana mobile". A word may carry its n-best
	 * alternatives after bars ("Dana|Donna"). Each recognition takes the oldest words given; with
	 * none left (or "") nothing is recognised.
	 */
	public synchronized void setNextWords(String words) {
		nextWords.addLast(words == null ? "" : words);
	}

	/** The next recognition is answered with this HTTP status (and a plain-text body). */
	public synchronized void failNext(int status) {
		failStatus = status;
	}

	/** The next recognition answer is held back this long. */
	public synchronized void delayNext(int ms) {
		delayMs = ms;
	}

	/**
	 * An action the next answer carries after its own, as a server pushes one (SetConfig,
	 * SetUpdate, a yes/no ShowMessage, AuditLog): its name and parameters written as the rule
	 * table writes them ("Name=value").
	 */
	public synchronized void push(String name, String... params) {
		pushed.append("<Action Name=\"").append(escape(name)).append("\">");
		for (String p : params) {
			param(pushed, p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		}
		pushed.append("</Action>");
	}

	private synchronized String takePushed() {
		String actions = pushed.toString();
		pushed.setLength(0);
		return actions;
	}

	/** The body of the hello answer (default: an empty action list). */
	public synchronized void setHelloResponse(String xml) {
		helloResponse = xml;
	}

	private synchronized String getHelloResponse() {
		return helloResponse;
	}

	/** Recognition requests that passed the checks, cancelled ones included. */
	public synchronized int getRecognitionCount() {
		return recognitions;
	}

	/** Cancel parts and /voicepad/srcancel requests received. */
	public synchronized int getCancelCount() {
		return cancels;
	}

	/** The meta part (the Request element) of the last recognition request. */
	public synchronized String getLastMeta() {
		return lastMeta;
	}

	/** Bytes in the audio part of the last recognition request. */
	public synchronized int getLastAudioLength() {
		return lastAudioLength;
	}

	/** The bodies posted to /voicepad/stats. */
	public synchronized List<String> getStats() {
		return new ArrayList<String>(stats);
	}

	private void recognize(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (!"POST".equals(exchange.getRequestMethod()) || b < 0) {
			respond(exchange, 400, "multipart POST expected");
			return;
		}
		List<Part> parts = Part.parse(body, contentType.substring(b + 9).trim());
		Part meta = Part.find(parts, "meta");
		Part audio = Part.find(parts, "audio");
		Part checksum = Part.find(parts, "checksum");
		if (meta == null || !meta.text().startsWith("<Request ") || !meta.text().contains("FieldID=")) {
			respond(exchange, 400, "no meta part with a Request element");
			return;
		}
		int fail;
		int delay;
		String words = null;
		synchronized (this) {
			recognitions++;
			lastMeta = meta.text();
			lastAudioLength = audio == null ? 0 : audio.content.length;
			if (Part.find(parts, "cancel") != null) {
				cancels++;
				fail = -1;
				delay = 0;
			} else {
				fail = failStatus;
				delay = delayMs;
				failStatus = 0;
				delayMs = 0;
			}
		}
		if (fail == -1) {
			respond(exchange, 200, "<VLServiceResponse/>");
			return;
		}
		if (audio == null || audio.content.length == 0 || audio.fileName == null) {
			respond(exchange, 400, "no audio");
			return;
		}
		CRC32 crc = new CRC32();
		crc.update(audio.content);
		if (checksum == null || !checksum.text().trim().equals("" + crc.getValue())) {
			respond(exchange, 400, "checksum does not match the audio");
			return;
		}
		synchronized (this) {
			words = nextWords.isEmpty() ? "" : nextWords.removeFirst();
		}
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
		}
		if (fail > 0) {
			respond(exchange, fail, "Internal Server Error");
			return;
		}
		Matcher field = Pattern.compile("FieldID=\"([^\"]*)\"").matcher(meta.text());
		respond(exchange, 200, answer(words, field.find() ? field.group(1) : ""));
	}

	/**
	 * The answer for these words: results, and the first matching rule's action. For a car field
	 * the car rules come first, and words no rule but the catch-all takes are car:unknown:def.
	 */
	private String answer(String words, String fieldId) {
		String guttId;
		synchronized (this) {
			guttId = "stub-" + recognitions;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<VLServiceResponse GUttId=\"").append(guttId).append("\">");
		String[] tokens = words.trim().length() == 0 ? new String[0] : words.trim().split("\\s+");
		if (tokens.length == 0) {
			xml.append("<RecognitionResults/><ActionList><Action Name=\"ShowMessage\">");
			param(xml, "Type", "warning");
			param(xml, "Code", "NothingRecognized");
			param(xml, "Message", "Sorry, I didn't catch that.");
			return xml.append("</Action></ActionList></VLServiceResponse>").toString();
		}
		StringBuilder text = new StringBuilder();
		StringBuilder results = new StringBuilder();
		for (String token : tokens) {
			String[] choices = token.split("\\|");
			text.append(text.length() > 0 ? " " : "").append(choices[0]);
			results.append("<Word>");
			for (String choice : choices) {
				results.append("<Choice>").append(escape(choice)).append("</Choice>");
			}
			results.append("</Word>");
		}
		boolean car = fieldId.startsWith("vp_car");
		List<String[]> rules = new ArrayList<String[]>();
		for (String[] rule : CAR_RULES) {
			if (car && fieldId.matches(rule[0])) {
				rules.add(java.util.Arrays.copyOfRange(rule, 1, rule.length));
			}
		}
		for (String[] rule : RULES) {
			if (car && rule == RULES[RULES.length - 1]) {
				rule = rule.clone();
				rule[1] = "car:unknown:def";
			}
			rules.add(rule);
		}
		Map<String, String> fact = AnswerFacts.find(text.toString());
		for (String[] rule : rules) {
			Matcher m = Pattern.compile(rule[0], Pattern.CASE_INSENSITIVE).matcher(text);
			if (!m.matches() || (fact == null && String.join(",", rule).contains("=@"))) {
				continue;
			}
			xml.append("<RecognitionResults ParseType=\"").append(rule[1]).append("\" Confidence=\"90\">");
			xml.append(results).append("</RecognitionResults>");
			xml.append("<ActionList><Action Name=\"").append(rule[2]).append("\">");
			for (int i = 3; i < rule.length; i++) {
				int eq = rule[i].indexOf('=');
				String value = rule[i].substring(eq + 1);
				if (value.startsWith("@")) {
					value = fact.get(value.substring(1));
				} else if (value.startsWith("$")) {
					value = m.group(Integer.parseInt(value.substring(1)));
				} else if (value.contains("$1")) {
					value = value.replace("$1", m.group(1));
				}
				if (value != null && value.length() > 0) {
					param(xml, rule[i].substring(0, eq), value);
				}
			}
			xml.append("</Action>").append(takePushed()).append("</ActionList>");
			break;
		}
		return xml.append("</VLServiceResponse>").toString();
	}

	private static void param(StringBuilder xml, String name, String value) {
		xml.append("<Param Name=\"").append(name).append("\">").append(escape(value)).append("</Param>");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void respond(HttpExchange exchange, int status, String body) throws IOException {
		answer(exchange, status, status == 200 ? "text/xml; charset=UTF-8" : "text/plain", body.getBytes("UTF-8"));
	}

	/** One part of a multipart/form-data body. */
	private static class Part {
		String name;
		String fileName;
		String contentType;
		byte[] content;

		String text() {
			try {
				return new String(content, "UTF-8");
			} catch (IOException e) {
				return "";
			}
		}

		static Part find(List<Part> parts, String name) {
			for (Part part : parts) {
				if (name.equals(part.name)) {
					return part;
				}
			}
			return null;
		}

		/** The parts between the delimiters; an unterminated body gives the parts before the fault. */
		static List<Part> parse(byte[] body, String boundary) throws IOException {
			List<Part> parts = new ArrayList<Part>();
			String s = new String(body, "ISO-8859-1");
			String delimiter = "--" + boundary;
			int at = s.indexOf(delimiter);
			while (at >= 0 && !s.startsWith("--", at + delimiter.length())) {
				int headStart = s.indexOf("\r\n", at) + 2;
				int headEnd = s.indexOf("\r\n\r\n", headStart);
				int next = s.indexOf("\r\n" + delimiter, headEnd < 0 ? headStart : headEnd);
				if (headStart < 2 || headEnd < 0 || next < 0) {
					break;
				}
				Part part = new Part();
				for (String header : s.substring(headStart, headEnd).split("\r\n")) {
					String lower = header.toLowerCase();
					if (lower.startsWith("content-disposition:")) {
						part.name = attribute(header, "name");
						part.fileName = attribute(header, "filename");
					} else if (lower.startsWith("content-type:")) {
						part.contentType = header.substring(13).trim();
					}
				}
				part.content = s.substring(headEnd + 4, next).getBytes("ISO-8859-1");
				parts.add(part);
				at = next + 2;
			}
			return parts;
		}

		private static String attribute(String header, String name) {
			Matcher m = Pattern.compile("(?:^|[;\\s])" + name + "=\"([^\"]*)\"").matcher(header);
			return m.find() ? m.group(1) : null;
		}
	}
}
