/*
 * Keeps one fullscreen ad view and its listener in static fields, so every instance reads and
 * writes the same pair, and constructing any instance clears both.
 */
package kr.co.lanleno.dmpcontrol.util;

import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;

public class ExtraObj {
	
	private static LGUDMPAdView staticFullscreenAdView = null;
	private static OnAdListener staticFullscreenAdListener = null;
	
	public void setFullscreenAdView(LGUDMPAdView fullscreenAdView) {
		ExtraObj.staticFullscreenAdView = fullscreenAdView;
	}
	public LGUDMPAdView getFullscreenAdView() {
		return ExtraObj.staticFullscreenAdView;
	}
	
	public void setFullscreenAdListener(OnAdListener fullscreenAdListener) {
		ExtraObj.staticFullscreenAdListener = fullscreenAdListener;
	}
	public OnAdListener getFullscreenAdListener() {
		return ExtraObj.staticFullscreenAdListener;
	}
	
	/**
	 * Creating a new instance wipes the shared values, so set them after construction or they are
	 * lost.
	 */
	public ExtraObj() {
		staticFullscreenAdView = null;
		staticFullscreenAdListener = null;
	}
	
}
