package com.google.ads;

/** Stand-in for AdMob's ad request: only its error codes are used. */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}
}
