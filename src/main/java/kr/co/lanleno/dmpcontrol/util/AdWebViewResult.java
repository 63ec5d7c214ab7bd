/*
 * LGUDMPDispView calls at most one of these per view, once its page finishes or fails.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;

/**
 * How an ad's page load ended.
 */
public interface AdWebViewResult {
	void onError(LGUDMPAdContainer newAdContainer, WebView webview, int errCode);

	void onComplete(LGUDMPAdContainer newAdContainer, WebView webview);
}
