/*
 * Turns a slot request into a GET on the delivery URL, reads the JSON answer and copies the ad's
 * fields into a new LGUDMPAdElem. Every failure path returns null after storing its code in the
 * slot's AdStateManage, so callers read the reason there.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import kr.co.lanleno.dmpcontrol.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the delivery server for a slot's ad. On failure the slot's AdStateManage error says why:
 * 1 the server answered with an error status, 5 it could not be reached, 10 it timed out, 2 its
 * answer could not be read, 4 it has no ad for the slot.
 */
public class LGUDMPAdRequester {
	private static final String TAG = "LGUDMPAdRequester";

	private static final String DEFAULT_DELIVERY_URL = "http://dmp.example/dmp/request";
	private static final int TIMEOUT = 10000;

	public static LGUDMPAdElem requestAd(Context context, String deliveryURL, String slotID, boolean houseAD, String deviceId) {
		AdStateManage state = AdStateManage.getInstance(slotID);
		try {
			// A null or empty deliveryURL uses the default, and a null deviceId is sent empty. For
			// example, slot banner as a house ad on Wi-Fi gives
			// ...?slotid=banner&housead=1&deviceid=&network=0.
			String url = (TextUtils.isEmpty(deliveryURL) ? DEFAULT_DELIVERY_URL : deliveryURL)
					+ "?slotid=" + URLEncoder.encode(slotID, "UTF-8")
					+ "&housead=" + (houseAD ? 1 : 0)
					+ "&deviceid=" + URLEncoder.encode(deviceId == null ? "" : deviceId, "UTF-8")
					+ "&network=" + PhoneManager.getNetworkType(context)
					+ "&sdkver=" + Utils.VERSION;
			PhoneManager.Debug(TAG, "request " + url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Asking for the status sends the request; a status other than 200 stops before the
			// body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				state.setError(1);
				return null;
			}
			JSONObject answer = new JSONObject(read(conn.getInputStream()));
			// A missing result reads as -1 and counts as no ad.
			if (answer.optInt("result", -1) != 0) {
				state.setError(4);
				return null;
			}
			// The ad object and its content are required; without them a JSONException gives code
			// 2, while the other fields fall back to defaults.
			JSONObject ad = answer.getJSONObject("ad");
			LGUDMPAdElem elem = new LGUDMPAdElem();
			elem.content = ad.getString("content");
			elem.interval = ad.optInt("interval", 0);
			elem.isFree = ad.optInt("isFree", -1);
			elem.deviceId = answer.optString("deviceId", "");
			elem.sensor = ad.optBoolean("sensor", false);
			elem.landingType = ad.optInt("landingType", 0);
			elem.dpLogUrl = ad.optString("dpLog", null);
			elem.clickLogUrl = ad.optString("clickLog", null);
			JSONObject content = ad.optJSONObject("adContent");
			if (content != null) {
				for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
					String key = keys.next();
					elem.adContent.put(key, content.getString(key));
				}
			}
			return elem;
		} catch (SocketTimeoutException e) {
			state.setError(10);
		} catch (IOException e) {
			PhoneManager.Error(TAG, "request failed", e);
			state.setError(5);
		} catch (JSONException e) {
			PhoneManager.Error(TAG, "bad answer", e);
			state.setError(2);
		}
		return null;
	}

	/**
	 * Collects the whole body as UTF-8 text and closes the stream even when a read fails.
	 */
	private static String read(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[Utils.IO_BUFFER_SIZE];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
