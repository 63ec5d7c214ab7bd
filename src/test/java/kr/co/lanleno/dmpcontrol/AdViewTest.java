/*
 * Robolectric tests that drive the ad view against a stub HTTP server, which is started before
 * each test and stopped after it. Each test builds its views with adView, which attaches them to
 * the activity's content and wires them to one shared DmpSupport listener that records every
 * callback as a string in heard. shown waits for the server's cumulative request count and a "new"
 * notice, then finishes the newest container's pages. Timers are fired by moving the main looper's
 * clock, and work on other threads is polled with waitFor. Because heard is shared by all views in
 * a test, tests clear it between phases.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.BannerRotateAnimation;

import net.tormera.TayoX.StubServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	private StubServer server;
	private Activity activity;
	/**
	 * One listener for every view a test creates, so events from all of them land in the same
	 * list.
	 */
	private final DmpSupport listener = new DmpSupport();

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
	 * Slot and listener are set before the view is attached, and the view is given a 320x50 box in
	 * the activity's content.
	 */
	private LGUDMPAdView adView(String slot) {
		LGUDMPAdView view = new LGUDMPAdView(activity);
		view.setSlotID(slot);
		view.setOnAdListener(listener);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(320, 50));
		return view;
	}

	/** Waits for the view's next container and lets its page finish. */
	private LGUDMPAdContainer shown(LGUDMPAdView view, int requests) {
		// The count is every "request" command the server got in this test, so the caller passes
		// the running total: 1 for the first ad, 2 for the ad after it.
		StubServerSupport.waitFor(() -> DmpSupport.count(server, "request") == requests && listener.heard.contains("new"));
		StubServerSupport.waitFor(() -> view.getChildCount() > 0);
		// The newest container is the last child the view holds.
		LGUDMPAdContainer container = (LGUDMPAdContainer) view.getChildAt(view.getChildCount() - 1);
		// Robolectric's web views never load pages by themselves, so their clients are called back
		// by hand.
		DmpSupport.finishLoading(container);
		return container;
	}

	@Test
	public void anAdArrivesFadesInIsLoggedAndTheTimerBringsTheNextWhichFlipsIn() {
		LGUDMPAdView view = adView("banner");
		view.requestAd();
		LGUDMPAdContainer first = shown(view, 1);
		// The first ad enters with a fade; the rotation below checks that a later ad enters with
		// BannerRotateAnimation instead.
		assertTrue(view.getAnimation() instanceof AlphaAnimation);
		assertEquals(View.VISIBLE, first.getDispView().getVisibility());
		// The display log and the status notices arrive asynchronously, so the test polls for all
		// three.
		StubServerSupport.waitFor(() -> listener.heard.contains("receive") && listener.heard.contains("status 0") && server.last("log") != null);
		assertTrue(listener.heard.contains("free true"));
		assertEquals("dp", server.last("log").get("type"));
		assertEquals(server.last("request").get("slotid"), "banner");

		listener.heard.clear();
		// Moving the looper's clock 20 seconds fires the rotation timer, which sends the second
		// request.
		shadowOf(activity.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		LGUDMPAdContainer next = shown(view, 2);
		assertTrue(view.getAnimation() instanceof BannerRotateAnimation);
		assertTrue(next != first);
	}

	@Test
	public void anEmptySlotFailsAndOfflineOrADownServerGiveCode5AndARetry() throws Exception {
		// An empty slot id gives a failure notice with status 11.
		adView("").requestAd();
		StubServerSupport.waitFor(() -> listener.heard.contains("failed") && listener.heard.contains("status 11"));

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the view see itself offline and report status 5.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LGUDMPAdView offline = adView("banner");
		offline.requestAd();
		StubServerSupport.waitFor(() -> listener.heard.contains("status 5"));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The network is restored and the change is broadcast; idling 20 seconds then lets the
		// view retry, and that retry is the first request the server gets.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(activity.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		shown(offline, 1);
		StubServerSupport.waitFor(() -> listener.heard.contains("status 0"));
		// The offline view is destroyed so it sends no more requests; the later shown(view, 2)
		// then counts its one request plus the new view's retry.
		offline.destroy();
		listener.heard.clear();

		// A server socket on port 0 takes a free port and closes at the end of the block, leaving
		// a port that refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			StubServerSupport.proxyTo(closed.getLocalPort());
		}
		LGUDMPAdView view = adView("banner");
		view.requestAd();
		StubServerSupport.waitFor(() -> listener.heard.contains("status 5"));
		// A failed request adds no container.
		assertEquals(0, view.getChildCount());
		StubServerSupport.proxyTo(server.port());
		shadowOf(activity.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
		shown(view, 2);
	}

	@Test
	public void aClickRunsTheLandingAndLogsItAndTheCloseButtonHidesTheView() {
		LGUDMPAdView view = adView("banner");
		view.setCloseButton(true);
		view.requestAd();
		LGUDMPAdContainer container = shown(view, 1);
		shadowOf(activity.getMainLooper()).idle();
		// The display log goes first, so the click's log is the last one the server gets.
		StubServerSupport.waitFor(() -> server.last("log") != null);

		// An ACTION_UP at (10, 10) on the display view counts as a click.
		long now = SystemClock.uptimeMillis();
		container.getDispView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		StubServerSupport.waitFor(() -> "click".equals(server.last("log").get("type")));
		assertTrue(listener.heard.contains("click"));
		// The landing is read from the application's shadow, the context that receives the started
		// activity.
		Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(LGUDMPActivity.class.getName(), landing.getComponent().getClassName());
		assertEquals(server.base() + "/page/landing.html", ((adContent) landing.getParcelableExtra("item")).get("url"));
		assertTrue(container.getAdElem().isClicked());

		view.setTouchClick(false);
		// The view with id 102 is the close button that setCloseButton(true) adds; pressing it
		// hides the whole ad view.
		container.findViewById(102).performClick();
		StubServerSupport.waitFor(() -> listener.heard.contains("close"));
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void requestElemFetchesAheadAndTheNextRequestAdShowsIt() throws Exception {
		LGUDMPAdView view = adView("image");
		// requestElem fetches an ad without showing it: no child is added and the charge notice
		// reports not free.
		view.requestElem();
		StubServerSupport.waitFor(() -> listener.heard.contains("new"));
		assertEquals(0, view.getChildCount());
		assertTrue(listener.heard.contains("free false"));

		view.requestAd();
		StubServerSupport.waitFor(() -> view.getChildCount() > 0);
		// requestAd shows the fetched ad without a second request, so the count stays 1.
		assertEquals(1, DmpSupport.count(server, "request"));
		assertEquals(server.base() + "/img/ad_banner.png", ((LGUDMPAdContainer) view.getChildAt(0)).getAdElem().getContent());

		// requestAd takes the fetched ad before the fetch's own notice has run.
		listener.heard.clear();
		view.requestElem();
		// Both loops poll the private mNewAd field, up to 1500 times 10 ms (15 s): first until the
		// fetch stores its ad, then until requestAd has taken it.
		for (int i = 0; i < 1500 && ReflectionHelpers.getField(view, "mNewAd") == null; i++) Thread.sleep(10);
		view.requestAd();
		for (int i = 0; i < 1500 && ReflectionHelpers.getField(view, "mNewAd") != null; i++) Thread.sleep(10);
		StubServerSupport.waitFor(() -> Collections.frequency(listener.heard, "new") == 2);
		assertEquals(2, DmpSupport.count(server, "request"));
	}

	@Test
	public void aDefaultAdFromTheLayoutShowsThroughALoadErrorAndThenTheFirstAdIsRequested() throws Exception {
		XmlResourceParser attrs;
		// The layout's compiled XML is read from the packaged test resources and parsed through
		// the hidden XmlBlock class, so the view gets real compiled attributes.
		try (ZipFile apk = new ZipFile("target/test-res.ap_")) {
			byte[] xml = apk.getInputStream(apk.getEntry("res/xml/default_ad_view.xml")).readAllBytes();
			Object block = ReflectionHelpers.callConstructor(Class.forName("android.content.res.XmlBlock"), ClassParameter.from(byte[].class, xml));
			attrs = ReflectionHelpers.callInstanceMethod(block, "newParser");
		}
		// Advances to the root element so the parser's attributes are that element's.
		while (attrs.next() != XmlResourceParser.START_TAG) { }
		LGUDMPAdView view = new LGUDMPAdView(activity, attrs);
		view.setOnAdListener(listener);
		RelativeLayout box = new RelativeLayout(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(box);
		box.addView(view, new RelativeLayout.LayoutParams(320, 50));
		shadowOf(activity.getMainLooper()).idle();

		// The default ad's web view is the first child of the view's first child.
		WebView page = (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
		assertEquals("file:///android_asset/default_ad.html", shadowOf(page).getLastLoadedUrl());
		// A load error followed by a finished page must leave the default page visible and not
		// destroyed.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", "");
		shadowOf(page).getWebViewClient().onPageFinished(page, "");
		assertEquals(View.VISIBLE, page.getVisibility());
		assertFalse(shadowOf(page).wasDestroyCalled());
		shown(view, 1);
		// The slot id "banner" comes from the layout's attributes.
		assertEquals("banner", server.last("request").get("slotid"));
	}

	@Test
	public void losingFocusLeavesOnlyTheRestOfTheIntervalAClickTheMinimumAndZeroNoTimer() throws Exception {
		LGUDMPAdView view = adView("banner");
		view.requestAd();
		LGUDMPAdContainer container = shown(view, 1);
		// After 1 s of real time, losing and regaining focus must not start a full new interval:
		// no request comes in the next 10 s of looper time, and the next one comes within 9 s
		// more.
		Thread.sleep(1000);
		view.onWindowFocusChanged(false);
		view.onWindowFocusChanged(true);
		shadowOf(activity.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertEquals(1, DmpSupport.count(server, "request"));
		shadowOf(activity.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		container = shown(view, 2);

		long now = SystemClock.uptimeMillis();
		// After a click, regaining focus brings the next request within 200 ms.
		container.getDispView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		view.onWindowFocusChanged(false);
		view.onWindowFocusChanged(true);
		shadowOf(activity.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		StubServerSupport.waitFor(() -> DmpSupport.count(server, "request") == 3);

		view.destroy();
		// A fullscreen slot is shown once: after its ad, idling the looper starts no further
		// request, so the count stays 4.
		LGUDMPAdView once = adView("fullscreen");
		once.requestAd();
		shown(once, 4);
		Thread.sleep(300);
		shadowOf(activity.getMainLooper()).idle();
		Thread.sleep(300);
		assertEquals(4, DmpSupport.count(server, "request"));
	}
}
