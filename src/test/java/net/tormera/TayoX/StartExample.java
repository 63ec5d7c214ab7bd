/*
 * Launches TayoX as the launcher does, as RegistrationTest does, then prints the view tree before
 * and after the intro's skip button is pressed. It asserts nothing. The steps run in a fixed
 * order: run registration, wait for the intro request, play the intro movie, then skip.
 */
package net.tormera.TayoX;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZRegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * Starts TayoX as the launcher does, on the stats server's replacement, and prints its screen:
 * mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServerSupport.start();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.tormera.TayoX");
		ActivityController<TayoX> controller = Robolectric.buildActivity(TayoX.class, launcher).setup();
		TayoX activity = controller.get();
		// The queued registration service is run by hand, since Robolectric does not start
		// services on its own.
		Intent registration = shadowOf(activity).getNextStartedService();
		Robolectric.buildIntentService(MZRegistrationIntentService.class, registration).handleIntent();
		StubServerSupport.waitFor(() -> server.last("intro") != null);
		System.out.println("push token: " + new MZPreferenceUtils(activity).getString("token"));

		TayoX.playMovie(0);
		// A condition that is already true makes waitFor idle the main looper once and return, so
		// posted UI work lands before printing.
		StubServerSupport.waitFor(() -> true);
		System.out.println("--- intro movie ---");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		activity.findViewById(R.id.SkipButton).performClick();
		// The short real-time sleep gives work off the main thread a moment before the looper is
		// idled again.
		Thread.sleep(200);
		StubServerSupport.waitFor(() -> true);
		System.out.println("--- game screen ---");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		controller.destroy();
		server.stop();
	}

	/**
	 * Prints one line per view, depth-first, indented two spaces per level: the class name, the
	 * resource entry name when the view has an id, the quoted text of a TextView, and (gone) or
	 * else (hidden) when it is not visible.
	 */
	private static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
		String visibility = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (hidden)";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + visibility);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
