package net.tormera.TayoX.util;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [설명] JSON 유틸
 */
public class MZJsonUtils {
	
	/**
	 * [설명] json object에서 초 단위 타임스탬프를 날짜 타입으로 얻기
	 * 
	 * @Method Name : getDateFromJsonObjectStringTimestamp
	 * 
	 * @return Date형 결과값
	 */
	public Date getDateFromJsonObjectStringTimestamp(JSONObject jsonObj, String key) throws JSONException, ParseException {		
		Date returnDt = null;
		// A missing key or null object gives the current time, but a key holding JSON null gives
		// 0, which is the 1970 epoch.
		if (jsonObj != null && jsonObj.has(key)) {
			long timeStamp = getLongFromJsonObject(jsonObj, key);
			// The value is in seconds and Date takes milliseconds, so 1600000000 becomes
			// 1600000000000.
			timeStamp = timeStamp * 1000;
			returnDt = new Date(timeStamp);
		} else {
			returnDt = new Date();
		}
		return returnDt;
	}
	
	/**
	 * [설명] json object에서 Long 값 타입 읽기 
	 * @Method Name : getLongFromJsonObject
	 */
	public long getLongFromJsonObject(JSONObject jsonObj, String key) throws JSONException, ParseException {
		long returnLong = 0;
		// isNull is also true for a missing key, so absent or null values give 0, while a present
		// value that cannot be read as a number gives -1.
		if (jsonObj == null || jsonObj.isNull(key)){
			returnLong = 0;
		}else{
			returnLong = -1;
			if (jsonObj != null && jsonObj.has(key)) {
				returnLong = jsonObj.optLong(key, -1);
			}
		}
		return returnLong;
	}
	
	/**
	 * [설명]Long값타입 스트링 type으로 넘어올시 읽기
	 * @Method Name : getLongFromJsonObjectValueString
	 */
	public long getLongFromJsonObjectValueString(JSONObject jsonObj, String key) throws JSONException {
		long returnLong = 0;
		// A null object falls through to an empty string and returns 0. Text that is not a whole
		// number makes parseLong throw NumberFormatException.
		if (jsonObj != null && jsonObj.isNull(key)) {
			returnLong = 0;
		} else {
			String string = "";
			if (jsonObj != null && jsonObj.has(key)) {
				string = jsonObj.optString(key, "0");
			}
			if (string.length() != 0) {
				returnLong = Long.parseLong(string);
			}
		}
		
		return returnLong;
	}
	
	
	/**
	 * [설명] boolean type 가져오기 - 문자열 "1" 또는 "Y"일때 true
	 * @Method Name : getBooleanFromJsonObjectValueString
	 */
	public boolean getBooleanFromJsonObjectValueString(JSONObject jsonObj, String key) throws JSONException {
		boolean result = true;
		if (jsonObj != null && jsonObj.isNull(key)) {
			result = false;
		} else {
			if (jsonObj != null && jsonObj.has(key)) {
				String data = jsonObj.optString(key, "0");
				// Only "1" or "Y", in either case, count as true, so a JSON true or the text
				// "true" gives false.
				result = "1".equalsIgnoreCase(data) || "Y".equalsIgnoreCase(data);
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * [설명] Boolean타입 가져오기
	 * @Method Name : getBooleanFromJsonObject
	 */
	public boolean getBooleanFromJsonObject(JSONObject jsonObj, String key) throws JSONException {
		boolean returnBool = false;
		
		if (jsonObj != null && jsonObj.isNull(key)) {
			returnBool = false;
		} else {
			 
			if (jsonObj != null && jsonObj.has(key)) {
				// Values that cannot be read as a boolean give false.
				returnBool = jsonObj.optBoolean(key, false);
			}
		}
		
		return returnBool;
	}
	
	/**
	 * [설명] JSonObject에서 String 타입 얻기
	 * @Method Name : getStringFromJsonObject
	 */
	public String getStringFromJsonObject(JSONObject jsonObj, String key) throws JSONException {
		// A JSON null, a missing key, an empty string and the literal text "null" all give "".
		String result = jsonObj != null && jsonObj.isNull(key) ? ""
				: jsonObj != null && jsonObj.has(key) && !checkIsNull(jsonObj.getString(key)) ? jsonObj.getString(key) : "";

		return result;
	}
	

	/**
	 * [설명] JSonObject값에서 Double타입 구하기 
	 * @Method Name : getDoubleFromJsonObject
	 */
	public double getDoubleFromJsonObject(JSONObject jsonObj, String key) throws JSONException {
		double returnDouble = 0;
		// An absent or null value gives 0, and a value that cannot be read as a number gives -1.
		if (jsonObj == null || jsonObj.isNull(key)) {
			returnDouble = 0;
		} else {
			returnDouble = -1;
			if (jsonObj != null && jsonObj.has(key)) {
				returnDouble = jsonObj.optDouble(key, -1);
			}
		}

		return returnDouble;
	}
	
	/**
	 * [설명] integer type을 String 값으로 넘길때 정수형으로 읽기
	 * @Method Name : getIntFromJsonObjectValueString
	 */
	public int getIntFromJsonObjectValueString(JSONObject jsonObj, String key) throws JSONException {
		int result = 0;
		if (jsonObj != null && jsonObj.isNull(key)) {
			result = 0;
		} else {
			String string = "";
			if (jsonObj != null && jsonObj.has(key)) {
				string = jsonObj.optString(key, "0");
			}
			if (string.length() != 0) {
				// Text such as "12.5" or a number outside int range makes parseInt throw
				// NumberFormatException.
				result = Integer.parseInt(string);
			}
		}

		return result;
	}
	

	/**
	 * [설명] JSons에서 int값 TYPE구하기
	 * @Method Name : getIntFromJsonObject
	 */
	public int getIntFromJsonObject(JSONObject jsonObj, String key) throws JSONException {
		return getIntFromJsonObject(jsonObj, key, 0);
	}
	
	/**
	 * [설명]정수형 값 리턴
	 * @Method Name : getIntFromJsonObject
	 */
	public int getIntFromJsonObject(JSONObject jsonObj, String key, int defaultInt) throws JSONException {
		// An absent or null value gives 0 whatever defaultInt is. The default is used only when
		// the value cannot be read as an int.
		if (jsonObj == null || jsonObj.isNull(key)) {
			defaultInt = 0;
		} else {
			if (jsonObj != null && jsonObj.has(key)) {
				defaultInt = jsonObj.optInt(key, defaultInt);
			}
		}

		return defaultInt;
	}
	
	
	/**
	 * 스트링 => json
	 */
	public JSONObject getJsonFromString(String jsonString) throws JSONException {
		return new JSONObject(jsonString);
	}
	
	/**
	 * json => json
	 */
	public JSONObject getJsonFromJsonObject(JSONObject jsonObj, String key) throws JSONException {
		JSONObject resultJsonObj = null;
		
		if (jsonObj != null && jsonObj.isNull(key)) {
			resultJsonObj = null;
		} else {
			if (jsonObj != null && jsonObj.has(key)) {
				// getJSONObject throws when the value is not an object, unlike the array getter
				// below, which returns null.
				resultJsonObj = jsonObj.getJSONObject(key);
			}
		}
		
		return resultJsonObj;
	}

	/**
	 * json => jsonArray
	 */
	public JSONArray getJsonArrayFromJsonObject(JSONObject jsonObj, String key) throws JSONException { 
		JSONArray resultJsonObj = null;
		boolean check = jsonObj != null && jsonObj.isNull(key);
		if (!check) {
			if (jsonObj != null && jsonObj.has(key)) {
				if (jsonObj.get(key) instanceof JSONArray) {
					resultJsonObj = jsonObj.getJSONArray(key);
				}
			}
		}
		
		return resultJsonObj;
	}

	/**
	 * [설명] 널값 검사 ("", "null", null이면 true)
	 * @Method Name : checkIsNull
	 */
	private boolean checkIsNull(String check) {
		// The comparison ignores case, so "NULL" also counts as null.
		if ("".equalsIgnoreCase(check) || "null".equalsIgnoreCase(check) || check == null) {
			return true;
		} else {
			return false;
		}
	}
}
