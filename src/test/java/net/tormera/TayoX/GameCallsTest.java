/*
 * Tests of TayoX's static entry points that the native game calls, against a TayoX activity built
 * before each test and destroyed after it. System.out is redirected into printed so the tests can
 * read the lines the native side prints, such as "libgame: movie finished". The default locale and
 * the real System.out are saved first and restored after each test. Calls are followed by waitFor,
 * or by drainGlThread for work queued on the GL thread, before the test asserts.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.mapps.android.view.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The calls the native game makes into TayoX's static entry points. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	private ActivityController<TayoX> controller;
	private TayoX activity;
	private Locale locale;
	private PrintStream out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void start() {
		// Saved because setLanguage may change the default, which stop puts back.
		locale = Locale.getDefault();
		out = System.out;
		// Auto-flush makes each printed line visible in printed at once.
		System.setOut(new PrintStream(printed, true));
		controller = Robolectric.buildActivity(TayoX.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		controller.destroy();
		Locale.setDefault(locale);
		System.setOut(out);
	}

	/** Waits until the GL thread has run every event queued before. */
	private void drainGlThread() throws InterruptedException {
		// The latch is queued behind the earlier GL events, so it counts down only after they ran;
		// the 5 s limit fails the test rather than hanging it.
		CountDownLatch done = new CountDownLatch(1);
		((Cocos2dxGLSurfaceView) activity.findViewById(R.id.game_gl_surfaceview)).queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		StubServerSupport.waitFor(() -> true);
	}


	@Test
	public void playMovieShowsTheClipAndSkipOrCompletionReturnsToTheGame() throws Exception {
		List<String> calls = new ArrayList<String>();
		TayoXUtil.getInstance(null).setIntroVideoCallback(new TayoXUtil.IntroVideoCallback() {
			public void onStartVideo() { calls.add("start"); }
			public void onFinishVideo() { calls.add("finish"); }
		});
		CustomVideoView video = activity.findViewById(R.id.video);
		View game = activity.findViewById(R.id.game_gl_surfaceview);
		View skip = activity.findViewById(R.id.SkipButton);

		// Movie 3 plays ed_rogi and movie 6 plays ending; while a movie plays, video and skip are
		// visible and the game is gone.
		TayoX.playMovie(3);
		StubServerSupport.waitFor(() -> true);
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals(View.GONE, game.getVisibility());
		assertEquals("android.resource://net.tormera.TayoX/" + R.raw.ed_rogi, shadowOf(video).getVideoPath());
		// Skip and completion both return the game and hide the video and skip button, and each
		// movie gives a start and a finish callback.
		skip.performClick();
		drainGlThread();
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertEquals(View.INVISIBLE, skip.getVisibility());

		TayoX.playMovie(6);
		StubServerSupport.waitFor(() -> true);
		assertEquals("android.resource://net.tormera.TayoX/" + R.raw.ending, shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		drainGlThread();
		assertEquals(View.VISIBLE, game.getVisibility());
		assertEquals("[start, finish, start, finish]", calls.toString());
		// Splitting with limit -1 keeps the trailing empty piece, so pieces minus one counts the
		// lines: "a X b X" split on X gives 3 pieces, which means 2 finishes.
		assertEquals(2, printed.toString().split("libgame: movie finished", -1).length - 1);
	}

	@Test
	public void showAdAndHideAdRunTheAdViewAndSlideItsFrame() {
		AdView adView = activity.findViewById(R.id.adview);
		FrameLayout frame = activity.findViewById(R.id.ad);

		// showAd(true) puts the frame at the top and slides it from -height to 0; the false and
		// true offsets read the slide's two ends.
		TayoX.showAd(true);
		assertTrue(frame.getHeight() > 0);
		assertEquals(-frame.getHeight(), StubServerSupport.offset(frame.getAnimation(), frame.getHeight(), false), 0.1f);
		assertEquals(0f, StubServerSupport.offset(frame.getAnimation(), frame.getHeight(), true), 0.1f);
		assertTrue(adView.isRunning());
		assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
		assertEquals(View.VISIBLE, frame.getVisibility());
		// hideAd slides the frame back to -height, and the frame is invisible after 1 s.
		TayoX.hideAd(true);
		assertFalse(adView.isRunning());
		assertEquals(-frame.getHeight(), StubServerSupport.offset(frame.getAnimation(), frame.getHeight(), true), 0.1f);
		shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(View.INVISIBLE, frame.getVisibility());

		// showAd(false) moves the frame to the bottom and slides it in from +height.
		TayoX.showAd(false);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) frame.getLayoutParams()).gravity);
		assertEquals(frame.getHeight(), StubServerSupport.offset(frame.getAnimation(), frame.getHeight(), false), 0.1f);
		assertEquals(0f, StubServerSupport.offset(frame.getAnimation(), frame.getHeight(), true), 0.1f);
	}

	@Test
	public void publishFeedLogsInAndSharesTheImageWithItsCaption() throws Exception {
		File image = new File(activity.getCacheDir(), "paint.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			// A 40x30 PNG the share log can report by size.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		TayoX.publishFeed(image.getPath(), 0);
		StubServerSupport.waitFor(() -> true);
		TayoX.publishFeed(image.getPath(), 1);
		StubServerSupport.waitFor(() -> true);
		// Type 0 shares with the paint caption and type 1 with the license caption; a missing file
		// shares nothing, so two shares are logged.
		TayoX.publishFeed(new File(activity.getCacheDir(), "missing.png").getPath(), 0);
		StubServerSupport.waitFor(() -> true);

		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareDialog");
		assertEquals(2, shares.size());
		assertEquals("share \"" + activity.getString(R.string.facebook_paint_message) + "\" 40x30", shares.get(0).msg);
		assertEquals("share \"" + activity.getString(R.string.facebook_license_message) + "\" 40x30", shares.get(1).msg);

		// Logging out clears the Facebook token and shows a toast.
		TayoX.fbLogOut();
		StubServerSupport.waitFor(() -> true);
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("Log out FaceBook", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paintEraseConfirmRunsTheNativeEraseInTheChosenLanguage() throws Exception {
		// setLanguage switches the strings that localizedString returns; the dialog then uses
		// English.
		TayoX.setLanguage("ko");
		assertEquals("그림을 모두 지울까요?", TayoX.localizedString("drawing_erase_warning_message_name"));
		TayoX.setLanguage("en");
		assertEquals("Do you want to erase the whole drawing?", TayoX.localizedString("drawing_erase_warning_message_name"));

		TayoX.showPaintEraseAlert();
		StubServerSupport.waitFor(() -> true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to erase the whole drawing?", shadowOf(dialog).getMessage().toString());
		// The negative button runs the erase on the GL thread, hence the drain before reading the
		// output.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		drainGlThread();
		assertTrue(printed.toString().contains("libgame: painting erased"));
	}

	@Test
	public void galleryPathHomePageMailAndMessageBox() {
		// getGalleryPath creates an empty .jpg file under Pictures/TayoX.
		File file = new File(TayoX.getGalleryPath());
		assertTrue(file.isFile());
		assertEquals(0, file.length());
		assertTrue(file.getName().endsWith(".jpg"));
		assertEquals("Pictures/TayoX", file.getParentFile().getParentFile().getName() + "/" + file.getParentFile().getName());

		TayoX.openHomePage();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals(activity.getString(R.string.home_page_url), home.getDataString());
		TayoX.openMailLink();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		TayoX.showMsgBox("Well done!");
		StubServerSupport.waitFor(() -> true);
		assertEquals("Well done!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() {
		// The first press shows a toast; after 3 s of looper time its window has passed, so the
		// next press only arms it again and the press right after that finishes.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.finish_title), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		shadowOf(activity.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishGameFinishes() {
		TayoX.finishGame();
		StubServerSupport.waitFor(() -> true);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theScreenGoingOffFinishes() {
		// A screen-off broadcast finishes the game.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		StubServerSupport.waitFor(() -> true);
		assertTrue(activity.isFinishing());
	}
}
