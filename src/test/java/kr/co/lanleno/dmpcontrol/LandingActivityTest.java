/*
 * Robolectric tests of the landing activity. Each test starts it with an intent carrying an
 * adContent under "item" and a landing_type; the tests use 0 for a web page and 1 for a video. The
 * web test checks how the page's WebViewClient routes dial, mail, store, plain and close links.
 * The video test checks the network warning, the clip chosen, the icon's display window and the
 * play-time log. The fullscreen test starts from the static fullscreenImage entry point. A stub
 * server is started before each test and stopped after it.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.ExtraObj;

import net.tormera.TayoX.StubServerSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

	private StubServer server;

	@Before
	public void start() throws Exception {
		server = StubServerSupport.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static Intent landing(adContent content, int type) {
		// Builds the landing intent against the application context.
		return new Intent(RuntimeEnvironment.getApplication(), LGUDMPActivity.class).putExtra("item", content).putExtra("landing_type", type);
	}

	/**
	 * Depth-first search in child order that returns the first view of the given type, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theWebLandingLoadsTheUrlAsksBeforeDialingAndHandsStoreAndMailLinksOn() {
		adContent content = new adContent();
		content.put("url", server.base() + "/page/landing.html");
		LGUDMPActivity activity = Robolectric.buildActivity(LGUDMPActivity.class, landing(content, 0)).setup().get();
		WebView web = find(activity.getWindow().getDecorView(), WebView.class);
		assertEquals(server.base() + "/page/landing.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// A tel link is consumed and only asks first: no activity starts until the positive button
		// is pressed, and that starts ACTION_DIAL with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:0212345678"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("0212345678"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0212345678", dial.getDataString());

		// Mail, market and store links are each consumed and handed on as an intent carrying the
		// link unchanged.
		for (String link : new String[] {"mailto:help@example.com", "market://details?id=a", "https://play.google.com/store/apps/details?id=a"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		}
		// With activity checking on, Robolectric refuses intents that no activity resolves; the
		// links must still return true without an exception escaping.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:help@example.com"));
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=a"));
		// An http link to a page is not overridden, so it loads inside the web view.
		assertFalse(client.shouldOverrideUrlLoading(web, server.base() + "/page/banner.html"));
		assertFalse(activity.isFinishing());
		// The close link finishes the activity.
		assertTrue(client.shouldOverrideUrlLoading(web, "close://lanleno"));
		assertTrue(activity.isFinishing());

		assertNotNull(shadowOf(web).getJavascriptInterface("LGUPlusSDK"));
		// SDK_INT is a static shared by every test, so it is restored in finally; at 16 the
		// LGUPlusSDK JavaScript interface is not added.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		try {
			activity = Robolectric.buildActivity(LGUDMPActivity.class, landing(content, 0)).setup().get();
			assertNull(shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("LGUPlusSDK"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void theVideoLandingWarnsPlaysTheNetworksClipShowsTheIconInTimeAndLogsThePlayTime() {
		// An active Wi-Fi network makes the activity pick urlWF and open its warning with a
		// message starting "Wi-fi".
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		adContent content = new adContent();
		for (String[] value : new String[][] {{"urlWF", "/video/ad.mp4?q=wifi"}, {"url3G", "/video/ad.mp4?q=3g"},
				{"logUrl2", "/dmp/log?type=play&ad=V1"}, {"iconBanner", "/img/icon_banner.png"}, {"iconUrl", "/page/landing.html"}}) {
			content.put(value[0], server.base() + value[1]);
		}
		// The icon shows from second 2 for 3 seconds, so from 2 s to 5 s: seeking to 2100 ms shows
		// it and seeking to 5100 ms hides it again.
		content.put("iconBegin", "2");
		content.put("iconDpTime", "3");
		ActivityController<LGUDMPActivity> controller = Robolectric.buildActivity(LGUDMPActivity.class, landing(content, 1)).setup();
		LGUDMPActivity activity = controller.get();
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) warning.findViewById(android.R.id.message)).getText().toString().startsWith("Wi-fi"));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();

		VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
		assertEquals(server.base() + "/video/ad.mp4?q=wifi", shadowOf(video).getVideoURIString());
		// The icon is the fourth child of the video's parent layout.
		View icon = ((RelativeLayout) video.getParent()).getChildAt(3);
		shadowOf(video).setDuration(10000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, icon.getVisibility());
		video.seekTo(2100);
		// Idling 500 ms lets the activity's periodic position check run.
		shadowOf(activity.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, icon.getVisibility());
		video.seekTo(5100);
		shadowOf(activity.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, icon.getVisibility());

		// The view with id 102 closes the landing. Destroying it sends the play log with the last
		// position, 5100 ms, in whole seconds: "5".
		activity.findViewById(102).performClick();
		assertTrue(activity.isFinishing());
		controller.destroy();
		StubServerSupport.waitFor(() -> server.last("log") != null);
		assertEquals("5", server.last("log").get("playTime"));
		assertEquals("play", server.last("log").get("type"));

		// An icon that fails to load is never laid out, and the collector may take it.
		adContent failing = new adContent();
		failing.put("urlWF", content.get("urlWF"));
		failing.put("iconBanner", server.base() + "/img/none.png");
		activity = Robolectric.buildActivity(LGUDMPActivity.class, landing(failing, 1)).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		video = find(activity.getWindow().getDecorView(), VideoView.class);
		// Collecting here comes before the icon's start time, so the 2.1 s tick must still leave
		// the activity open.
		System.gc();
		shadowOf(video).setDuration(10000);
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		video.seekTo(2100);
		shadowOf(activity.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theFullscreenImageShowsAFullscreenAdWithACloseButtonThatReportsOnCloseAd() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DmpSupport listener = new DmpSupport();
		ExtraObj extra = new ExtraObj();
		extra.setFullscreenAdListener(listener);
		// fullscreenImage reports open at once and starts the landing for a result; the test then
		// runs that intent itself.
		LGUDMPAdView.fullscreenImage(host, 100, "fullscreen", false, null, extra);
		assertTrue(listener.heard.contains("open"));
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

		LGUDMPActivity activity = Robolectric.buildActivity(LGUDMPActivity.class, intent).setup().get();
		LGUDMPAdView view = find(activity.getWindow().getDecorView(), LGUDMPAdView.class);
		StubServerSupport.waitFor(() -> view.getChildCount() > 0);
		LGUDMPAdContainer container = (LGUDMPAdContainer) view.getChildAt(0);
		// The fullscreen container fills the height.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
		DmpSupport.finishLoading(container);
		// The close button reports onCloseAd to the fullscreen listener and finishes the activity.
		container.findViewById(102).performClick();
		StubServerSupport.waitFor(() -> listener.heard.contains("close"));
		assertTrue(activity.isFinishing());
	}
}
