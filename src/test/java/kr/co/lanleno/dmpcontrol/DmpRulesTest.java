/*
 * Two standalone rule checks that share no state: image download with its file cache, and
 * play-time formatting.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.io.File;

import kr.co.lanleno.dmpcontrol.util.CacheManager;
import kr.co.lanleno.dmpcontrol.util.Utils;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

import net.tormera.TayoX.StubServerSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The rules under the SDK's features. */
@RunWith(RobolectricTestRunner.class)
public class DmpRulesTest {

	@Test
	public void downloadImageKeepsTheImageInItsCacheAndFailsOnAMissingOne() throws Exception {
		// This test starts its own stub server, since the class has no setup.
		StubServer server = StubServerSupport.start();
		String url = server.base() + "/img/ad_banner.png";
		ImageView image = new ImageView(RuntimeEnvironment.getApplication());
		ViewSize size = new ViewSize();
		assertFalse(CacheManager.getInstance(image.getContext()).isExist(url));
		// The first download fetches the 320x50 image, fills in the size and writes a non-empty
		// cache file.
		assertTrue(Utils.downloadImage(image, size, url));
		assertEquals(320, size.width);
		assertEquals(50, size.height);
		assertTrue(new File(CacheManager.getInstance(image.getContext()).getUri(url)).length() > 0);

		// A missing image returns false.
		assertFalse(Utils.downloadImage(image, new ViewSize(), server.base() + "/img/missing.png"));
		server.stop();
		ViewSize cached = new ViewSize();
		// With the server stopped, the same URL still succeeds and yields the same size, so the
		// cached file is used.
		assertTrue(Utils.downloadImage(new ImageView(image.getContext()), cached, url));
		assertEquals(320, cached.width);
	}

	@Test
	public void playTimeIsInWholeSeconds() {
		// Milliseconds become whole seconds with the fraction dropped toward zero: 2999 gives "2"
		// and -1500 gives "-1", not "-2".
		assertEquals("0", Utils.convertPlayTime(999));
		assertEquals("2", Utils.convertPlayTime(2999));
		assertEquals("-1", Utils.convertPlayTime(-1500));
	}
}
