package net.tormera.TayoX;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts the stats server's replacement and points the JVM's HTTP proxy at it, waits for work
 * that runs off the main thread while the main looper goes on, and reads where an animation ends.
 */
public final class StubServerSupport {

	public static StubServer start() throws IOException {
		StubServer server = new StubServer(0, Paths.get("stubs", "data"));
		proxyTo(server.port());
		return server;
	}

	public static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** The vertical offset where a view animation of a view this tall starts, or ends. */
	public static float offset(Animation animation, int height, boolean atEnd) {
		Transformation t = new Transformation();
		animation.initialize(100, height, 100, height);
		animation.getTransformation(0, t);
		if (atEnd)
			animation.getTransformation(animation.getDuration() + 1, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[5];
	}

	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
