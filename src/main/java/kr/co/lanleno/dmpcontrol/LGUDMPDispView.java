package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.Utils;

/**
 * The web view that shows an ad's content inside its LGUDMPAdContainer.
 */
public class LGUDMPDispView extends WebView {

	private final AdWebViewResult result;
	private boolean reported = false;

	public LGUDMPDispView(Context context, AdWebViewResult result) {
		super(context);
		this.result = result;
	}

	/**
	 * Loads the container's ad, and reports onComplete when the page has finished or onError when
	 * it failed, once.
	 */
	public void lateInit(LGUDMPAdView adView, final LGUDMPAdContainer container) {
		setFocusable(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!reported) {
					reported = true;
					result.onComplete(container, LGUDMPDispView.this);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!reported) {
					reported = true;
					result.onError(container, LGUDMPDispView.this, errorCode);
				}
			}
		});
		Utils.downloadExpandHtml(this, container.getAdElem().getContent());
	}
}
