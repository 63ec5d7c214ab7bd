/*
 * Robolectric tests of landing: MZLandingUtils is called with each link type, and the intents it
 * starts are read back from the shadow activity. WebviewActivity is then built with a url extra
 * and checked in one pass: the URL it loads, its encoded header, how its WebViewClient treats
 * outside links, the bottom bar's slide animations and the back button. The later checks in that
 * pass rely on the state left by earlier ones, such as the scroll position and the canGoBack flag.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import net.tormera.TayoX.common.MZLandingUtils;
import net.tormera.TayoX.common.ObservableWebView;
import net.tormera.TayoX.network.MZCryptoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {

	@Test
	public void eachLandingTypeOpensItsTarget() {
		// A plain Activity is enough, because only the intents it is asked to start are inspected.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		MZLandingUtils landing = new MZLandingUtils();

		// Banner type 1 is expected to land inside the app, in WebviewActivity, with the link in
		// its url extra.
		landing.startAppBannerAction(activity, 1, "http://example.com/a", "1");
		Intent web = shadow.getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/a", web.getStringExtra("url"));

		// Push types arrive as strings, and "2" is expected to hand the link to another app as
		// ACTION_VIEW; peek leaves the intent queued, so the following get reads the same one.
		landing.startPushAction(activity, "2", "http://example.com/b", "7");
		assertEquals(Intent.ACTION_VIEW, shadow.peekNextStartedActivity().getAction());
		assertEquals("http://example.com/b", shadow.getNextStartedActivity().getDataString());

		landing.startAppBannerAction(activity, 3, "net.tormera.TayoX", "1");
		assertEquals("market://details?id=net.tormera.TayoX", shadow.getNextStartedActivity().getDataString());

		// None of these four calls may start anything: type 0, the unknown type 9, a non-numeric
		// push type and an empty link. One null check covers all four, because
		// getNextStartedActivity returns the oldest unread intent.
		landing.startAppBannerAction(activity, 0, "http://example.com/c", "1");
		landing.startAppBannerAction(activity, 9, "http://example.com/c", "1");
		landing.startPushAction(activity, "web", "http://example.com/c", "7");
		landing.startAppBannerAction(activity, 1, "", "1");
		assertNull(shadow.getNextStartedActivity());
	}


	@Test
	public void theWebViewLoadsWithTheHeaderHandsOutsideLinksOnAndSlidesItsBar() throws Exception {
		Intent intent = new Intent().putExtra("url", "http://example.com/event");
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		ObservableWebView web = activity.findViewById(R.id.webview);
		assertEquals("http://example.com/event", shadowOf(web).getLastLoadedUrl());
		// The header must decode with the same MZCryptoUtils into a field list that includes
		// package=iconix_tayox, which checks the header and the encode/decode round trip together.
		String fields = new MZCryptoUtils().aesDecode(shadowOf(web).getLastAdditionalHttpHeaders().get("Mezzo-Value"));
		assertTrue(fields, fields.contains("package=iconix_tayox"));

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each pair holds the link and the data URI expected in the started intent; only the
		// intent: form differs, and it is expected to lose that prefix.
		String[][] outside = {
				{"market://details?id=a", "market://details?id=a"},
				{"https://play.google.com/store/apps/details?id=a", "https://play.google.com/store/apps/details?id=a"},
				{"tstore://PRODUCT_VIEW/1", "tstore://PRODUCT_VIEW/1"},
				{"mailto:help@example.com", "mailto:help@example.com"},
				{"kakaolink://send?msg=hi", "kakaolink://send?msg=hi"},
				{"intent:kakaolink://send?msg=hi", "kakaolink://send?msg=hi"}};
		for (String[] link : outside) {
			// true means the WebView does not load the link itself, and an ACTION_VIEW intent was
			// started in its place.
			assertTrue(link[0], client.shouldOverrideUrlLoading(web, link[0]));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link[1], view.getDataString());
		}
		// An ordinary http link must stay in the WebView, with nothing started.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://example.com/next"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With checkActivities on, Robolectric throws when no activity can handle a started
		// intent, so the link must still be reported as handled when nothing can open it.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "kakaolink://send?msg=hi"));

		View bar = activity.findViewById(R.id.layoutBottomBar);
		// Scrolling down is expected to start the bar's hide animation; offset reads where it
		// ends, a drop by the bar's full height.
		web.scrollTo(0, 300);
		assertEquals(bar.getHeight(), StubServerSupport.offset(bar.getAnimation(), bar.getHeight(), true), 0.1f);
		// Two seconds of main-looper time let the hide animation finish before the scroll back up.
		shadowOf(activity.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// Scrolling up from 300 to 100 is expected to give a show animation that ends at offset 0.
		web.scrollTo(0, 100);
		assertEquals(0f, StubServerSupport.offset(bar.getAnimation(), bar.getHeight(), true), 0.1f);

		// While the WebView can go back, back steps it back once and keeps the activity; once it
		// can't, back finishes the activity.
		shadowOf(web).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(web).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
