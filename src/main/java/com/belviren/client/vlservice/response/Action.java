package com.belviren.client.vlservice.response;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One action of a service response: a name (the key into the dispatchers' handler tables) and
 * string parameters. A conditional action carries a condition that the dispatcher's action
 * evaluator checks on the device before the action runs.
 */
public class Action {

	public String name;

	private final Hashtable<String, String> parameters = new Hashtable<String, String>();

	private String condition;

	Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the parameter's value, or null if the action has no such parameter
	 */
	public String getStringParamValue(String key) {
		return key == null ? null : parameters.get(key);
	}

	public Hashtable getParameters() {
		return parameters;
	}

	/**
	 * @return the parameter names
	 */
	public Enumeration keys() {
		return parameters.keys();
	}

	public boolean isConditional() {
		return condition != null;
	}

	/**
	 * @return the condition under which this action runs, or null for an unconditional action
	 */
	public String getCondition() {
		return condition;
	}

	void setParameter(String key, String value) {
		if (key != null && value != null) {
			parameters.put(key, value);
		}
	}

	void setCondition(String condition) {
		this.condition = (condition == null || condition.length() == 0) ? null : condition;
	}

	public String toString() {
		return name + parameters;
	}
}
