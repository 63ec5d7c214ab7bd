package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mapps.android.view.AdView;

import net.tormera.TayoX.gcm.MZRegistrationIntentService;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TayoXStartTest {

	@Test
	public void startsFromTheLauncherWithItsLayoutAndAsksForAPushToken() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.tormera.TayoX");
		ActivityController<TayoX> controller = Robolectric.buildActivity(TayoX.class, launcher).setup();
		TayoX activity = controller.get();

		assertTrue(activity.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertTrue(activity.findViewById(R.id.adview) instanceof AdView);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.video).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.SkipButton).getVisibility());
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(MZRegistrationIntentService.class.getName(), service.getComponent().getClassName());
		controller.destroy();
	}
}
