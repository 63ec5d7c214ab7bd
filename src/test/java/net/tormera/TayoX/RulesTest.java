/*
 * Checks the fallbacks of MZJsonUtils' typed getters and ObservableWebView's scroll reporting. The
 * JSON tests fix the value each getter gives for an absent key, a JSON null, the text "null" and a
 * value of the wrong kind, and which getter throws instead. The scroll test records listener calls
 * over a series of scrollTo calls.
 */
package net.tormera.TayoX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import net.tormera.TayoX.common.ObservableWebView;
import net.tormera.TayoX.util.MZJsonUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules under the app's features. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final MZJsonUtils json = new MZJsonUtils();

	@Test
	public void jsonGettersForAbsentNullTextAndUnreadableValues() throws Exception {
		JSONObject o = new JSONObject("{\"nil\":null,\"word\":\"abc\",\"nullText\":\"null\",\"num\":\"12\",\"real\":\"12.5\",\"flag\":true,\"yes\":\"Y\",\"one\":1,\"ts\":1600000000,\"arr\":[1],\"obj\":{}}");

		// Absent keys, null and the literal text "null" all come back as an empty string, never
		// null.
		assertEquals("", json.getStringFromJsonObject(o, "absent"));
		assertEquals("", json.getStringFromJsonObject(o, "nil"));
		assertEquals("", json.getStringFromJsonObject(o, "nullText"));
		assertEquals("abc", json.getStringFromJsonObject(o, "word"));

		// The third argument applies only when a value exists but can't be read as an int: "abc"
		// gives 5, while absent and null give 0.
		assertEquals(0, json.getIntFromJsonObject(o, "absent", 5));
		assertEquals(0, json.getIntFromJsonObject(o, "nil", 5));
		assertEquals(12, json.getIntFromJsonObject(o, "num", 5));
		assertEquals(5, json.getIntFromJsonObject(o, "word", 5));
		assertEquals(0L, json.getLongFromJsonObject(o, "nil"));
		// Unreadable long and double values fall back to -1, and a null long falls back to 0.
		assertEquals(-1L, json.getLongFromJsonObject(o, "word"));
		assertEquals(-1.0, json.getDoubleFromJsonObject(o, "word"), 0);
		assertEquals(12.5, json.getDoubleFromJsonObject(o, "real"), 0);

		// The ValueString variants parse text: a missing key gives 0, but "12.5" is not caught,
		// and the NumberFormatException reaches the caller.
		assertEquals(12, json.getIntFromJsonObjectValueString(o, "num"));
		assertEquals(0, json.getIntFromJsonObjectValueString(o, "absent"));
		assertEquals(12L, json.getLongFromJsonObjectValueString(o, "num"));
		try {
			json.getIntFromJsonObjectValueString(o, "real");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void jsonBooleansDatesAndNestedValues() throws Exception {
		JSONObject o = new JSONObject("{\"nil\":null,\"flag\":true,\"yes\":\"y\",\"one\":1,\"ts\":1600000000,\"arr\":[1],\"obj\":{}}");

		// The string form treats "y" and the number 1 as true but the JSON boolean true as false;
		// the plain getter is the reverse for true and 1.
		assertTrue(json.getBooleanFromJsonObjectValueString(o, "yes"));
		assertTrue(json.getBooleanFromJsonObjectValueString(o, "one"));
		assertFalse(json.getBooleanFromJsonObjectValueString(o, "flag"));
		assertFalse(json.getBooleanFromJsonObjectValueString(o, "absent"));
		assertTrue(json.getBooleanFromJsonObject(o, "flag"));
		assertFalse(json.getBooleanFromJsonObject(o, "one"));

		// Timestamps are in seconds and multiplied by 1000, so 1600000000 becomes 1600000000000
		// ms. A null gives the epoch, and an absent key gives about the current time.
		assertEquals(1600000000000L, json.getDateFromJsonObjectStringTimestamp(o, "ts").getTime());
		assertEquals(0L, json.getDateFromJsonObjectStringTimestamp(o, "nil").getTime());
		assertTrue(System.currentTimeMillis() - json.getDateFromJsonObjectStringTimestamp(o, "absent").getTime() < 60000);

		// Asking for an array where an object sits gives null, not an exception; an empty object
		// comes back with length 0.
		assertEquals(1, json.getJsonArrayFromJsonObject(o, "arr").length());
		assertNull(json.getJsonArrayFromJsonObject(o, "obj"));
		assertNull(json.getJsonFromJsonObject(o, "nil"));
		assertEquals(0, json.getJsonFromJsonObject(o, "obj").length());
	}

	@Test
	public void theWebViewReportsOnlyChangesOfScrollDirection() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ObservableWebView web = new ObservableWebView(activity);
		List<String> moves = new ArrayList<String>();
		web.setOnScrollChangeListener(new ObservableWebView.OnScrollChangeListener() {
			public void onScrollUp() { moves.add("up"); }
			public void onScrollDown() { moves.add("down"); }
		});
		// Only changes of direction are reported. 0 to 100 reports down and 200 stays down; the
		// move to x 50 at the same y reports nothing; 150 reports up and 100 stays up; 300 reports
		// down, giving [down, up, down].
		web.scrollTo(0, 100);
		web.scrollTo(0, 200);
		web.scrollTo(50, 200);
		web.scrollTo(50, 150);
		web.scrollTo(50, 100);
		web.scrollTo(50, 300);
		assertEquals("[down, up, down]", moves.toString());
	}
}
