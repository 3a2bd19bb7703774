/*
 * Wraps a JSONObject so callers can add values without handling JSONException. Each put overload
 * stores the value under the key and only prints a stack trace when org.json rejects it. getJson
 * returns the live object, so later puts still change a JSONObject that has already been handed
 * out.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
	private JSONObject json = null;

	public JsonBuilder() {
		super();
		this.json = new JSONObject();
	}

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		if (json != null) {
			return json.toString();
		}
		return super.toString();
	}

	public void put(String key, int value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * org.json rejects NaN and infinite doubles, so such a value is left out and only logged.
	 */
	public void put(String key, double value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, boolean value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, long value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJson() {
		return json;
	}
}
