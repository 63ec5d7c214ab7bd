/*
 * Registers itself at UI rate the moment it is built, if the device has an accelerometer, and
 * forwards each reading to its web view as a JavaScript URL. The page is called only when it
 * defines onSensorChanged.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

/**
 * Hands the accelerometer's values to the page of its web view, calling the page's
 * onSensorChanged(x, y, z) while the view shows, until unreqiSensor.
 */
public class SensorInfo implements SensorEventListener {

	private final SensorManager sensorManager;
	private final WebView webview;

	public SensorInfo(Context context, WebView webview) {
		this.webview = webview;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Needed to stop readings; until it is called the listener stays registered.
	 */
	public void unreqiSensor() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings that arrive while the view is not shown are dropped, not queued.
		if (webview.isShown()) {
			webview.loadUrl("javascript:if(window.onSensorChanged)onSensorChanged(" + event.values[0] + "," + event.values[1] + "," + event.values[2] + ")");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
