package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The SDK's logging, on only after setDebug(true), and the kind of network the phone is on.
 */
public class PhoneManager {

	private static boolean debug = false;

	public static void setDebug(boolean is) {
		debug = is;
	}

	public static void Debug(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}

	public static void Error(String tag, String msg) {
		if (debug) {
			Log.e(tag, msg);
		}
	}

	public static void Error(String tag, String msg, Throwable e) {
		if (debug) {
			Log.e(tag, msg, e);
		}
	}

	/**
	 * 0 for Wi-Fi, 2 for 4G (LTE), 1 for any other mobile network, and -1 with no network.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected()) {
			return -1;
		}
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		return ni.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE ? 2 : 1;
	}
}
