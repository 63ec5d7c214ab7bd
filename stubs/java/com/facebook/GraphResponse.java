package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Graph API answer. */
public class GraphResponse {

	private final JSONObject json;
	private final FacebookException error;

	GraphResponse(JSONObject json, FacebookException error) {
		this.json = json;
		this.error = error;
	}

	public JSONObject getJSONObject() {
		return json;
	}

	/**
	 * The SDK returns a FacebookRequestError here.
	 */
	public FacebookException getError() {
		return error;
	}
}
