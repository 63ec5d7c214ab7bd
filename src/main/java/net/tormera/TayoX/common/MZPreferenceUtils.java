/*
 * Wraps one private SharedPreferences file, named by mName, with typed getters and setters. The
 * constructor opens the file at once. getPreference reopens it if mPref is null, while every other
 * accessor throws a RuntimeException carrying error_null instead. Getters without a default return
 * 0, 0L or false, and getString returns an empty string for a missing key. Two helpers give a
 * fixed key and today's date string, which callers can pair to store a per-day value.
 */
package net.tormera.TayoX.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MZPreferenceUtils {

	private String mName = "MZIconix";
	/**
	 * Public and non-final, so outside code can replace or null it, which is why each accessor
	 * checks it.
	 */
	public SharedPreferences mPref = null;

	String error_name = "#################################################################\n"
			+ "                      Preferences name is empty.\n"
			+ "#################################################################";
	String error_null = "#################################################################\n"
			+ "                      SharedPreferences is null.\n"
			+ "#################################################################";
	/**
	 * Kept only so getPreference can reopen the file if mPref has been cleared.
	 */
	private Context mContext;

	public MZPreferenceUtils(Context context) {
		mContext = context;
		init(context);
	}

	private void init(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		mPref = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreference() {
		if (mPref == null) {
			init(mContext);
		}
		return mPref;
	}

	public void setString(String key, String value) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.putString(key, value);
			// commit writes synchronously before returning, so a value read right after this call
			// is the new one.
			editor.commit();
		}
	}

	public void setInt(String key, int value) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.putInt(key, value);
			editor.commit();
		}
	}

	public void setLong(String key, long value) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.putLong(key, value);
			editor.commit();
		}
	}

	public void setBoolean(String key, boolean value) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	public String getString(String key) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		// A missing key gives "" rather than null, so callers can test length without a null
		// check.
		return mPref.getString(key, "");
	}

	public int getInt(String key,int def) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		return mPref.getInt(key, def);
	}

	public int getInt(String key) {
		// getInt("x") on a key never written returns 0; use the two-argument form when 0 is a
		// meaningful stored value.
		return getInt(key, 0);
	}

	public long getLong(String key,long def) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		return mPref.getLong(key, def);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public boolean getBoolean(String key, boolean def) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		return mPref.getBoolean(key, def);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public void remove(String key) {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.remove(key);
			editor.commit();
		}
	}

	/**
	 * Removes every key in this file, not just those written through this class.
	 */
	public void clear() {
		if (mPref == null) {
			throw new RuntimeException(error_null);
		}
		SharedPreferences.Editor editor = mPref.edit();
		if (editor != null) {
			editor.clear();
			editor.commit();
		}
	}

	public String getIntroPopupTodayKey() {
		return "AD_ALL";
	}

	public String getIntroPopupTodayValue() {
		// yyyyMMdd gives eight digits in the default time zone, so two calls on the same local day
		// return equal strings and a stored value compares equal only on that same day.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

}
