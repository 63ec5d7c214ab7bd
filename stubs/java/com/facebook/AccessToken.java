package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Facebook's access token: the stand-in login issues one for the asked permissions.
 */
public class AccessToken {

	private static AccessToken current;

	private final String token = UUID.randomUUID().toString();
	private final String userId;
	final Set<String> permissions;

	public AccessToken(String userId, Collection<String> permissions) {
		this.userId = userId;
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
