/*
 * Each execute starts its own thread, so callers never wait on the network. The thread asks for
 * the status, which sends the GET, then closes the body unread.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.PhoneManager;

/**
 * Sends a log: a GET of its URL, off the main thread.
 */
public class toLog implements action {
	private static final String TAG = "toLog";

	private final String url;

	public toLog(String url) {
		this.url = url;
	}

	@Override
	public void execute(View v) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					PhoneManager.Debug(TAG, conn.getResponseCode() + " " + url);
					InputStream is = conn.getInputStream();
					is.close();
				} catch (Exception e) {
					PhoneManager.Error(TAG, "log failed: " + url, e);
				}
			}
		}.start();
	}
}
