/*
 * Runs the adapter end to end against the server from StubServerSupport, printing each listener
 * call. A banner is requested, attached to the activity's content view and loaded until its
 * display log reaches the server. Then an interstitial is requested, shown through the landing
 * activity its intent names, and dismissed by clicking that activity's close button.
 */
package com.google.ads.mediation.lguplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.DmpSupport;

import net.tormera.TayoX.StubServerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * AdMob's part, on the ad delivery server's stand-in: a 320x50 banner, then an interstitial shown
 * as a fullscreen image and closed. mvn test -Dtest=AdapterExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

	/**
	 * Listener calls in the order they arrived; the waits check it by name.
	 */
	private final List<String> heard = new ArrayList<String>();

	private void hear(String call) {
		System.out.println("listener: " + call);
		heard.add(call);
	}

	@Test
	public void bannerThenInterstitial() throws Exception {
		StubServer server = StubServerSupport.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Routes Robolectric's log output to the console; with debug on, the SDK's PhoneManager
		// messages appear there too.
		org.robolectric.shadows.ShadowLog.stream = System.out;
		kr.co.lanleno.dmpcontrol.PhoneManager.setDebug(true);
		LguplusAdapter adapter = new LguplusAdapter();
		LguplusServerParameters parameters = new LguplusServerParameters();
		// The same parameters object serves both requests; its slot id is switched before the
		// interstitial.
		parameters.slotID = "banner";

		adapter.requestBannerAd(new MediationBannerListener() {
			public void onReceivedAd(MediationBannerAdapter<?, ?> a) { hear("banner onReceivedAd"); }
			public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, ErrorCode error) { hear("banner onFailedToReceiveAd " + error); }
			public void onPresentScreen(MediationBannerAdapter<?, ?> a) { hear("banner onPresentScreen"); }
			public void onDismissScreen(MediationBannerAdapter<?, ?> a) { hear("banner onDismissScreen"); }
			public void onClick(MediationBannerAdapter<?, ?> a) { hear("banner onClick"); }
		}, activity, parameters, new AdSize(320, 50), new MediationAdRequest(), new LguplusExtras());
		LGUDMPAdView banner = (LGUDMPAdView) adapter.getBannerView();
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner);
		// The banner only counts as shown after its page load is finished and the server has
		// recorded a log request, which is printed as the display log.
		StubServerSupport.waitFor(() -> heard.contains("banner onReceivedAd"));
		DmpSupport.finishLoading(banner);
		StubServerSupport.waitFor(() -> server.last("log") != null);
		System.out.println("banner shown, display log " + server.last("log"));

		parameters.slotID = "fullscreen";
		adapter.requestInterstitialAd(new MediationInterstitialListener() {
			public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { hear("interstitial onReceivedAd"); }
			public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, ErrorCode error) { hear("interstitial onFailedToReceiveAd " + error); }
			public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { hear("interstitial onPresentScreen"); }
			public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { hear("interstitial onDismissScreen"); }
		}, activity, parameters, new MediationAdRequest(), new LguplusExtras().setLandingType(LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE));
		StubServerSupport.waitFor(() -> heard.contains("interstitial onReceivedAd"));

		adapter.showInterstitial();
		// Under Robolectric, showInterstitial only records the intent, so the test builds the
		// landing activity from it.
		Intent fullscreen = shadowOf(activity).getNextStartedActivity();
		System.out.println("showInterstitial started " + fullscreen.getComponent().getShortClassName());
		LGUDMPActivity landing = Robolectric.buildActivity(LGUDMPActivity.class, fullscreen).setup().get();
		StubServerSupport.waitFor(() -> landing.findViewById(android.R.id.content) != null);
		DmpSupport.finishLoading(landing.getWindow().getDecorView());
		// The view with id 102 is the close button; waiting for it means the ad's page has been
		// shown.
		StubServerSupport.waitFor(() -> landing.findViewById(102) != null);
		System.out.println("fullscreen ad shown with its close button; closing it");
		// Clicking it is expected to close the landing and reach the listener as onDismissScreen.
		landing.findViewById(102).performClick();
		StubServerSupport.waitFor(() -> heard.contains("interstitial onDismissScreen"));
		server.stop();
	}
}
