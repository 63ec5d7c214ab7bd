/*
 * Robolectric tests of the popup shown after the intro movie, with a stub server started before
 * each test. AsyncTasks run inline on the calling thread, so network work finishes inside each
 * call. startTheGameAndSkipTheIntro runs the registration service that the game starts, waits for
 * the server's "intro" request, then skips movie 0. skipMovie returns the activity the game
 * started within 2 s of looper time, or null when it started none.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZRegistrationIntentService;
import net.tormera.TayoX.util.MZDisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntroPopupTest {

	private StubServer server;
	private ActivityController<TayoX> game;

	@Before
	public void startServer() throws Exception {
		server = StubServerSupport.start();
		// Runnable::run makes each AsyncTask's background work run synchronously where it is
		// started.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stop() {
		// game is null when a test never started it.
		if (game != null) {
			game.destroy();
		}
		server.stop();
	}

	/** Starts TayoX, registers, plays and skips the intro movie, and waits 2 s: the popup or nothing. */
	private Intent startTheGameAndSkipTheIntro() {
		game = Robolectric.buildActivity(TayoX.class).setup();
		// Robolectric does not run started services, so the test builds the service from the
		// started intent and handles it.
		Robolectric.buildIntentService(MZRegistrationIntentService.class, shadowOf(game.get()).getNextStartedService()).handleIntent();
		StubServerSupport.waitFor(() -> server.last("intro") != null);
		return skipMovie(0);
	}

	/** Plays and skips a movie, and waits 2 s: what the game started then. */
	private Intent skipMovie(int movieType) {
		TayoX.playMovie(movieType);
		shadowOf(game.get().getMainLooper()).idle();
		game.get().findViewById(R.id.SkipButton).performClick();
		shadowOf(game.get().getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		return shadowOf(game.get()).getNextStartedActivity();
	}

	private static Intent popup(String id, int landingType, String landingValue) {
		return new Intent().putExtra("id", id).putExtra("image", "").putExtra("button_name", "Go")
				.putExtra("landing_type", landingType).putExtra("landing_value", landingValue);
	}

	@Test
	public void aBannerPopsUpAfterTheIntroMovieSizedToTheScreenAndLogsItsView() {
		Intent intent = startTheGameAndSkipTheIntro();
		assertEquals(IntroPopupActivity.class.getName(), intent.getComponent().getClassName());
		// Either banner may come back, so the test accepts both: on a 1080 px wide screen, id 101
		// gets 1080 * 300 / 600 = 540 px and the other gets 720 px.
		boolean first = intent.getStringExtra("id").equals("101");
		assertEquals(server.base() + (first ? "/img/banner1.png" : "/img/banner2.png"), intent.getStringExtra("image"));
		// Skipping movie 2 starts no popup; the popup follows only movie 0.
		assertNull(skipMovie(2));

		IntroPopupActivity popup = Robolectric.buildActivity(IntroPopupActivity.class, intent).setup().get();
		ImageView banner = popup.findViewById(R.id.imgBanner);
		StubServerSupport.waitFor(() -> banner.getDrawable() != null);
		int width = MZDisplayUtils.getScreenWidth(popup);
		assertEquals(width, banner.getLayoutParams().width);
		assertEquals(width * (first ? 300 : 400) / 600, banner.getLayoutParams().height);
		assertEquals(first ? "See them" : "Go to the store", ((TextView) popup.findViewById(R.id.tvBtnAction)).getText().toString());
		assertEquals(intent.getStringExtra("id"), server.last("pop").get("pid"));
		assertEquals("view", server.last("pop").get("ptype"));
	}

	@Test
	public void notTodayKeepsThePopupAwayForTheRestOfTheDay() {
		IntroPopupActivity popup = Robolectric.buildActivity(IntroPopupActivity.class, popup("101", 0, "")).setup().get();
		// Checking "not today" and then closing stores today's value under AD_ALL, so the next
		// game start shows no popup.
		popup.findViewById(R.id.imgBtnCheck).performClick();
		popup.findViewById(R.id.imgBtnClose).performClick();
		assertTrue(popup.isFinishing());
		MZPreferenceUtils prefs = new MZPreferenceUtils(popup);
		assertEquals(prefs.getIntroPopupTodayValue(), prefs.getString("AD_ALL"));

		assertNull(startTheGameAndSkipTheIntro());
	}

	@Test
	public void theBannerSendsTheClickLogAndStartsTheLanding() {
		IntroPopupActivity popup = Robolectric.buildActivity(IntroPopupActivity.class, popup("102", 1, "http://example.com/event")).setup().get();
		// For landing type 1, a banner click sends a "clk" log, opens WebviewActivity with
		// landing_value as its url and finishes the popup, leaving AD_ALL empty.
		popup.findViewById(R.id.imgBanner).performClick();

		assertEquals("102", server.last("pop").get("pid"));
		assertEquals("clk", server.last("pop").get("ptype"));
		Intent landing = shadowOf(popup).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), landing.getComponent().getClassName());
		assertEquals("http://example.com/event", landing.getStringExtra("url"));
		assertTrue(popup.isFinishing());
		assertEquals("", new MZPreferenceUtils(popup).getString("AD_ALL"));
	}
}
