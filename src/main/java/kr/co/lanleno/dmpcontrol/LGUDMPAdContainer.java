package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;

/**
 * Holds one ad on an LGUDMPAdView: its element and the view that shows it, hidden until the ad
 * has loaded. The default ad has no element and brings its own web view.
 */
public class LGUDMPAdContainer extends RelativeLayout {
	public static int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_BACKGROUND_COLOR = 0x00000000;

	private final LGUDMPAdElem adElem;
	private LGUDMPDispView dispView;
	private int textColor = DEFAULT_TEXT_COLOR;
	private boolean dpSent = false;

	public LGUDMPAdContainer(LGUDMPAdElem adElem, Context context, AdWebViewResult result) {
		super(context);
		this.adElem = adElem;
		if (adElem != null) {
			dispView = new LGUDMPDispView(context, result);
			dispView.setVisibility(View.INVISIBLE);
			addView(dispView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public LGUDMPAdElem getAdElem() { return adElem; }
	public LGUDMPDispView getDispView() { return dispView; }
	public void setTextColor(int textColor) { this.textColor = textColor; }

	/**
	 * Before the container leaves the screen: its page stops loading.
	 */
	public void removeBefore(LGUDMPAdView adView) {
		if (dispView != null) {
			dispView.stopLoading();
		}
	}

	public boolean UseSensor(LGUDMPAdView adView) {
		return adElem != null && adElem.isSensor();
	}

	/**
	 * Sends the ad's display log, once.
	 */
	public void setDpEvent() {
		if (!dpSent && adElem != null && !TextUtils.isEmpty(adElem.getDpLogUrl())) {
			dpSent = true;
			new toLog(adElem.getDpLogUrl()).execute(this);
		}
	}
}
