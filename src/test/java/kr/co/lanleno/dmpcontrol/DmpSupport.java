package kr.co.lanleno.dmpcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StubServer;

/** Records an ad view's events, and lets its web views finish loading. */
public class DmpSupport implements OnAdListener {

	public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/** Calls the web view client of each LGUDMPDispView in view back as a finished page. */
	public static void finishLoading(View view) {
		if (view instanceof LGUDMPDispView) {
			shadowOf((LGUDMPDispView) view).getWebViewClient().onPageFinished((LGUDMPDispView) view, "");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				finishLoading(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/** How many requests of the command the server got. */
	public static int count(StubServer server, String cmd) {
		int n = 0;
		synchronized (server.received) {
			for (java.util.Map<String, String> request : server.received) {
				n += cmd.equals(request.get("cmd")) ? 1 : 0;
			}
		}
		return n;
	}

	public void onAdStatus(int nCode) { heard.add("status " + nCode); }
	public void onReceiveAd(LGUDMPAdView adView) { heard.add("receive"); }
	public void onCloseAd(LGUDMPAdView adView) { heard.add("close"); }
	public void onOpenAd(LGUDMPAdView adView) { heard.add("open"); }
	public void onClickAd(LGUDMPAdView adView) { heard.add("click"); }
	public void onNewAd(LGUDMPAdView adView, boolean isHouseAd) { heard.add("new"); }
	public void onFailedToReceiveAd(LGUDMPAdView adView) { heard.add("failed"); }
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) { heard.add("free " + isFree); }
}
