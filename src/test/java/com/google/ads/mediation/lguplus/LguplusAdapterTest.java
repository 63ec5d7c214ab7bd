/*
 * Tests LguplusAdapter against the server from StubServerSupport, with a fresh server and activity
 * for each test. The first test covers size filtering, colors from extras and how failures map to
 * ErrorCode names. The second receives and shows an interstitial and checks the intent it starts.
 */
package com.google.ads.mediation.lguplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;

import net.tormera.TayoX.StubServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LguplusAdapterTest {

	private StubServer server;
	private Activity activity;
	/**
	 * Holds "received", "present", "dismiss", "click" or an ErrorCode name for each callback, in
	 * arrival order.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Shared by every requestBanner call, so heard accumulates across the requests of one test.
	 */
	private final MediationBannerListener banner = new MediationBannerListener() {
		public void onReceivedAd(MediationBannerAdapter<?, ?> a) { heard.add("received"); }
		public void onFailedToReceiveAd(MediationBannerAdapter<?, ?> a, ErrorCode error) { heard.add(error.name()); }
		public void onPresentScreen(MediationBannerAdapter<?, ?> a) { heard.add("present"); }
		public void onDismissScreen(MediationBannerAdapter<?, ?> a) { heard.add("dismiss"); }
		public void onClick(MediationBannerAdapter<?, ?> a) { heard.add("click"); }
	};

	@Before
	public void start() throws Exception {
		server = StubServerSupport.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Each call uses a new adapter and new parameters, so only the slot, size and extras differ.
	 */
	private LguplusAdapter requestBanner(String slot, AdSize size, LguplusExtras extras) {
		LguplusServerParameters parameters = new LguplusServerParameters();
		parameters.slotID = slot;
		LguplusAdapter adapter = new LguplusAdapter();
		adapter.requestBannerAd(banner, activity, parameters, size, new MediationAdRequest(), extras);
		return adapter;
	}

	@Test
	public void bannersOfTheirSizeAreServedAndFailuresMapToErrorCodes() throws Exception {
		// An unsupported size fails inside requestBannerAd itself: the assert runs without waiting
		// and expects NO_FILL as the only entry.
		requestBanner("banner", new AdSize(300, 250), new LguplusExtras());
		assertEquals("[NO_FILL]", heard.toString());

		LGUDMPAdView view = (LGUDMPAdView) requestBanner("banner", new AdSize(320, 50), new LguplusExtras()).getBannerView();
		StubServerSupport.waitFor(() -> heard.contains("received"));
		// 0 is transparent, the background expected when extras set no color.
		assertEquals(0, view.getBackgroundColor());
		// The colors are asserted without waiting, so requestBannerAd must apply them to the view
		// at once.
		view = (LGUDMPAdView) requestBanner("banner", new AdSize(320, 50), new LguplusExtras().setTextColor(0xff000000).setBackgroundColor(0xff336699)).getBannerView();
		assertEquals(0xff000000, view.getTextColor());
		assertEquals(0xff336699, view.getBackgroundColor());

		// This slot is expected to fail as INTERNAL_ERROR rather than NO_FILL.
		requestBanner("nothing", new AdSize(320, 50), new LguplusExtras());
		StubServerSupport.waitFor(() -> heard.contains("INTERNAL_ERROR"));

		// Port 0 takes a free port, and closing the socket leaves it with no listener, so traffic
		// sent there is refused and the request should report NETWORK_ERROR.
		try (ServerSocket closed = new ServerSocket(0)) {
			StubServerSupport.proxyTo(closed.getLocalPort());
		}
		requestBanner("banner", new AdSize(320, 50), new LguplusExtras());
		StubServerSupport.waitFor(() -> heard.contains("NETWORK_ERROR"));
	}

	@Test
	public void anInterstitialIsReceivedAndShownFullscreen() {
		LguplusAdapter adapter = new LguplusAdapter();
		LguplusServerParameters parameters = new LguplusServerParameters();
		parameters.slotID = "fullscreen";
		adapter.requestInterstitialAd(new MediationInterstitialListener() {
			public void onReceivedAd(MediationInterstitialAdapter<?, ?> a) { heard.add("received"); }
			public void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> a, ErrorCode error) { heard.add(error.name()); }
			public void onPresentScreen(MediationInterstitialAdapter<?, ?> a) { heard.add("present"); }
			public void onDismissScreen(MediationInterstitialAdapter<?, ?> a) { heard.add("dismiss"); }
		}, activity, parameters, new MediationAdRequest(), new LguplusExtras().setLandingType(LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE));
		StubServerSupport.waitFor(() -> heard.contains("received"));

		adapter.showInterstitial();
		// onPresentScreen must already have been called when showInterstitial returns, as this
		// check does not wait.
		assertTrue(heard.contains("present"));
		// The landing is started for a result; its intent carries the landing type under
		// landing_type and the slot id under slotid.
		Intent fullscreen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LGUDMPActivity.class.getName(), fullscreen.getComponent().getClassName());
		assertEquals(LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE, fullscreen.getIntExtra("landing_type", -1));
		assertEquals("fullscreen", fullscreen.getStringExtra("slotid"));
	}
}
