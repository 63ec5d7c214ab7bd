/*
 * Carries per-request options from the app: text and background colors for the banner view, and a
 * landing type that decides which full-screen launcher showInterstitial uses. Each setter returns
 * this, so calls can be chained.
 */
package com.google.ads.mediation.lguplus;

import com.google.ads.mediation.NetworkExtras;

/**
 * Used to pass additional parameters to Lguplus for an ad request.
 */
public final class LguplusExtras implements NetworkExtras {

	/**
	 * An interface that defines Lguplus landing types.
	 */
	public interface LANDING_TYPES {
		public static final int FULLSCREEN_IMAGE	= 2;
		public static final int FULLSCREEN_VIDEO	= 3;
	}

	private int textColor		= 0xffffffff;
	private int backgroundColor = 0xffffffff;
	/**
	 * -1 matches neither landing constant, so no interstitial is launched unless this value is
	 * set.
	 */
	private int landingType		= -1;

	
	public LguplusExtras setTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}

	public LguplusExtras setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}
	
	public LguplusExtras setLandingType(int type) {
		this.landingType = type;
		return this;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getLandingType() {
		return landingType;
	}
}
