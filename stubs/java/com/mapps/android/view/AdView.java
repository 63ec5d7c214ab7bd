package com.mapps.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner ad network's view: it shows no ad and only keeps whether its service
 * runs.
 */
public class AdView extends FrameLayout {

	private boolean running;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void isAnimateImageBanner(boolean animate) {
	}

	public void StartService() {
		running = true;
	}

	public void StopService() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
