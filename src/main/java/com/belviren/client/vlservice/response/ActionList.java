package com.belviren.client.vlservice.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Vector;

/**
 * The actions of a response, in the order they are to run. Besides the server's XML (see
 * VLResponseParser), lists come from action URLs (yes/no dialog buttons) and from the JSON action
 * arrays of typed-request suggestions.
 */
public class ActionList extends Vector<Action> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the first action with exactly this name, or null
	 */
	public Action getActionByName(String name) {
		for (int i = 0; i < size(); i++) {
			Action action = elementAt(i);
			if (action != null && action.name != null && action.name.equals(name)) {
				return action;
			}
		}
		return null;
	}

	public boolean containsActionWithName(String name) {
		return getActionByName(name) != null;
	}

	/**
	 * Builds the list from an action URL, "action:Name?Key=Value&amp;Key=Value" (or "vvaction:"),
	 * with URL-encoded keys and values. Anything else gives an empty list.
	 */
	public static ActionList createActionListFromURL(String url) {
		ActionList list = new ActionList();
		if (url == null) {
			return list;
		}
		int colon = url.indexOf(':');
		String scheme = colon < 0 ? "" : url.substring(0, colon);
		if (!scheme.equals("action") && !scheme.equals("vvaction")) {
			return list;
		}
		String rest = url.substring(colon + 1);
		int query = rest.indexOf('?');
		String name = decode(query < 0 ? rest : rest.substring(0, query)).trim();
		if (name.length() == 0) {
			return list;
		}
		Action action = new Action(name);
		if (query >= 0) {
			String[] pairs = rest.substring(query + 1).split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					action.setParameter(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
				}
			}
		}
		list.addElement(action);
		return list;
	}

	/**
	 * Builds the list from a JSON array of actions, each
	 * {"Name": "...", "Parameters": {"Key": "Value", ...}, "Condition": "..."} (Parameters and
	 * Condition optional; parameter values are taken as strings). Malformed JSON gives the actions
	 * read before the fault.
	 */
	public static ActionList createActionListFromJSONArray(String json) {
		ActionList list = new ActionList();
		if (json == null) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Action action = new Action(object.getString("Name"));
				JSONObject params = object.optJSONObject("Parameters");
				if (params != null) {
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						action.setParameter(key, params.get(key).toString());
					}
				}
				action.setCondition(object.optString("Condition", null));
				list.addElement(action);
			}
		} catch (JSONException e) {
			// keep what was read
		}
		return list;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}
}
