package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity: the engine itself is not part of this build.
 */
public class Cocos2dxActivity extends Activity {

	/** The game view's size, which the activity reads once it is laid out. */
	protected static int screenWidth;
	protected static int screenHeight;

	private String packageName;

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
