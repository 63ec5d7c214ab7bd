package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Graph API: /me answers the token's user id and the asked fields, the
 * permissions DELETE answers success, on the main thread as the real answer comes.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken token;
	private final HttpMethod method;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	/**
	 * The path is dropped, so every GET is answered as /me; the SDK requests the given path.
	 */
	public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
		this.token = token;
		this.method = method;
		this.callback = callback;
		if (parameters != null) {
			this.parameters = parameters;
		}
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	private GraphResponse answer() {
		try {
			JSONObject json = new JSONObject();
			if (method == HttpMethod.DELETE) {
				json.put("success", true);
			} else {
				json.put("id", token.getUserId());
				for (String field : parameters.getString("fields", "id").split(",")) {
					if (!json.has(field)) {
						// Placeholder values, not the profile data the SDK would return.
						json.put(field, "user " + field);
					}
				}
			}
			return new GraphResponse(json, null);
		} catch (JSONException e) {
			return new GraphResponse(null, new FacebookException(e.getMessage()));
		}
	}
}
