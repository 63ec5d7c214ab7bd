/*
 * Robolectric tests of first start: TayoX is launched with the launcher intent, the registration
 * service it queues is run by hand, and the device request that sends the push token to the local
 * StubServer is checked. The second test makes that request fail first, then expects the network
 * error dialog and a new attempt when its retry button is pressed.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.mapps.android.view.AdView;

import java.net.ServerSocket;

import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.gcm.MZRegistrationIntentService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private StubServer server;
	private ActivityController<TayoX> controller;

	@Before
	public void startServer() throws Exception {
		server = StubServerSupport.start();
	}

	@After
	public void stop() {
		controller.destroy();
		server.stop();
	}

	private TayoX startAndRegister() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.tormera.TayoX");
		controller = Robolectric.buildActivity(TayoX.class, launcher).setup();
		TayoX activity = controller.get();
		// Robolectric does not run started services on its own; the intent TayoX queued is handed
		// to MZRegistrationIntentService and handled synchronously here.
		Robolectric.buildIntentService(MZRegistrationIntentService.class, shadowOf(activity).getNextStartedService()).handleIntent();
		return activity;
	}

	@Test
	public void startsFromTheLauncherSendsTheTokenStoresItThenAsksForTheIntroBanners() throws Exception {
		TayoX activity = startAndRegister();
		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.adview) instanceof AdView);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.video).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SkipButton).getVisibility());
		// The intro request is sent off the main thread, so waitFor polls for it while idling the
		// main looper.
		StubServerSupport.waitFor(() -> server.last("intro") != null);

		// The token sent in the device request and the stored token must both equal what
		// InstanceID gives for the project id.
		String token = InstanceID.getInstance(activity).getToken(MZConstant.GCM_PROJECT_ID, "GCM");
		assertEquals(token, server.last("device").get("token"));
		assertTrue(server.last("device").get("deviceid").length() > 0);
		assertEquals(token, new MZPreferenceUtils(activity).getString("token"));
	}

	@Test
	public void aFailedSendShowsTheNetworkErrorAndRetrySendsAgain() throws Exception {
		// Port 0 picks a free port, and closing the socket leaves it unbound, so the proxy points
		// at a port that refuses connections and the device request fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			StubServerSupport.proxyTo(closed.getLocalPort());
		}
		TayoX activity = startAndRegister();
		StubServerSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.network_error), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Nothing reached the server while the proxy pointed elsewhere.
		assertEquals(null, server.last("device"));

		// The proxy is restored before the retry, so the positive button's new attempt reaches the
		// server.
		StubServerSupport.proxyTo(server.port());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServerSupport.waitFor(() -> server.last("device") != null);
	}
}
