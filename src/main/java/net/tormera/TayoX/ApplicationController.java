package net.tormera.TayoX;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps the process-wide state: whether TayoX runs, and one analytics tracker per name.
 */
public class ApplicationController extends Application {

	private static final String PROPERTY_ID = "UA-00000000-1";

	/**
	 * Set by TayoX while it runs, so a push click knows whether to start the app first.
	 */
	public static boolean appRunning = false;

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
