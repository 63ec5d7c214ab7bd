/*
 * Robolectric tests of the push flow against a local StubServer. MZGcmListenerService, started
 * with push extras, must post a notification and log a receipt. SchemeActivity, opened from that
 * notification, must log a click and land on the link: by itself when
 * ApplicationController.appRunning is true, otherwise by starting TayoX, which lands once when the
 * intro plays. @Before starts the server and points the HTTP proxy at it, and @After clears the
 * static appRunning and stops the server.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import kr.co.lanleno.dmpcontrol.DmpSupport;

import net.tormera.TayoX.gcm.MZGcmListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Records the app's logging requests; last("pns") gives the parameters of the newest one, or
	 * null before any arrives.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServerSupport.start();
		// AsyncTask bodies run inline on the calling thread, so SchemeActivity's click request has
		// reached the server by the time setup() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		// appRunning is static, so resetting it keeps the running-app branch from leaking into
		// later tests.
		ApplicationController.appRunning = false;
		server.stop();
	}

	/**
	 * Builds the three extras that both the listener service and SchemeActivity read: push id,
	 * link type and link info, all as strings.
	 */
	private static Intent push(String pushid, String lnktype, String lnkinfo) {
		return new Intent().putExtra("pushid", pushid).putExtra("lnktype", lnktype).putExtra("lnkinfo", lnkinfo);
	}

	@Test
	public void aPushBuildsTheNotificationThatOpensSchemeActivityAndLogsItsReceipt() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The image URL points at the StubServer, so EXTRA_PICTURE can be checked with no outside
		// network.
		Intent message = push("7", "1", "http://example.com/news").setClass(app, MZGcmListenerService.class)
				.putExtra("from", "sender").putExtra("title", "Tayo").putExtra("message", "New episode")
				.putExtra("imageurl", server.base() + "/img/push.png");
		ServiceController<MZGcmListenerService> service = Robolectric.buildService(MZGcmListenerService.class, message).create().startCommand(0, 1);
		// The receipt is sent off the main thread; waitFor idles the main looper and polls for up
		// to 15 seconds.
		StubServerSupport.waitFor(() -> server.last("pns") != null);

		// The notification id is expected to be the push id as a number, 7 here.
		Notification notification = notifications.getNotification(7);
		assertEquals("Tayo", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("New episode", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
		// The content intent must carry the same three extras to SchemeActivity, so the click can
		// be logged and landed later.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SchemeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("pushid"));
		assertEquals("1", open.getStringExtra("lnktype"));
		assertEquals("http://example.com/news", open.getStringExtra("lnkinfo"));
		// ptype rcv marks a receipt; a click is logged as clk.
		assertEquals("7", server.last("pns").get("pid"));
		assertEquals("rcv", server.last("pns").get("ptype"));

		// A second push with no image goes to the same service instance; waiting for pid 8 makes
		// sure its notification exists before the check that it has no picture.
		Intent plain = push("8", "0", "").setClass(app, MZGcmListenerService.class).putExtra("title", "Tayo");
		service.withIntent(plain).startCommand(0, 2);
		StubServerSupport.waitFor(() -> "8".equals(server.last("pns").get("pid")));
		assertNull(notifications.getNotification(8).extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void aClickWhileTheAppRunsLogsAndLandsExceptForLinkTypeZero() {
		ApplicationController.appRunning = true;
		SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, push("7", "2", "http://example.com/news")).setup().get();
		assertEquals("7", server.last("pns").get("pid"));
		assertEquals("clk", server.last("pns").get("ptype"));
		// Link type 2 must open the link outside the app, as a data URI, and SchemeActivity then
		// finishes.
		assertEquals("http://example.com/news", shadowOf(scheme).getNextStartedActivity().getDataString());
		assertTrue(scheme.isFinishing());

		// Link type 0 is still logged but lands nowhere.
		scheme = Robolectric.buildActivity(SchemeActivity.class, push("9", "0", "http://example.com/news")).setup().get();
		assertEquals("9", server.last("pns").get("pid"));
		assertNull(shadowOf(scheme).getNextStartedActivity());
	}

	@Test
	public void aClickBeforeTheAppRunsStartsTayoXWhichHandlesItOnceWhenTheIntroStarts() {
		// appRunning is false here, so SchemeActivity must forward the push to TayoX and log
		// nothing yet.
		SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, push("7", "1", "http://example.com/news")).setup().get();
		Intent start = shadowOf(scheme).getNextStartedActivity();
		assertEquals(TayoX.class.getName(), start.getComponent().getClassName());
		assertNull(server.last("pns"));

		ActivityController<TayoX> game = Robolectric.buildActivity(TayoX.class, start).setup();
		// The click log and the WebviewActivity landing are expected only after the static
		// playMovie(0) and an idle main looper.
		TayoX.playMovie(0);
		shadowOf(game.get().getMainLooper()).idle();
		assertEquals("7", server.last("pns").get("pid"));
		Intent web = shadowOf(game.get()).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://example.com/news", web.getStringExtra("url"));

		// The same intent is delivered again through onNewIntent and the intro replayed; the pns
		// count must stay at 1 and nothing may be started.
		game.newIntent(start);
		TayoX.playMovie(0);
		shadowOf(game.get().getMainLooper()).idle();
		assertEquals(1, DmpSupport.count(server, "pns"));
		assertNull(shadowOf(game.get()).getNextStartedActivity());
		game.destroy();
	}
}
