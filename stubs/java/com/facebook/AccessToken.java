package com.facebook;

/**
 * Stand-in for Facebook's access token: the stand-in login issues one for a new user.
 */
public class AccessToken {

	private static AccessToken current;

	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}
}
