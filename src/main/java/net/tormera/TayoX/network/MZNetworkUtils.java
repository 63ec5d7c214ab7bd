/*
 * Sends registration, banner-list and event-log requests as HTTP GET calls to one fixed server.
 * Each public request method builds a device-info map with getDefaultHeader, adds its own keys,
 * and hands it to execute. execute stores its arguments in instance fields, checks connectivity,
 * and starts a networkAsyncTask. In the background the task calls connectUrl, which encrypts the
 * map into a single request header and reads the response body. On the UI thread it then cuts the
 * body to its outer braces, parses it as JSON and reports to the callback. The task reads callback
 * and headerMap from the fields, so a later execute on the same instance replaces the values that
 * an earlier, still-running task uses.
 */
package net.tormera.TayoX.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.util.MZCommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 통신 유틸리티 (로그 서버 요청)
 */
public class MZNetworkUtils {
	
	/**
	 * Keys of the parameter map that is joined and encrypted into the request header.
	 */
	private final String P_PACKAGE = "package";
	private final String P_DEVICE_ID = "deviceid";
	private final String P_APP_VERSION = "app_version";
	private final String P_OS_VERSION = "os_version";
	private final String P_MODEL = "model";
	private final String P_OS = "os";
	private final String P_TOKEN = "token";
	private final String P_STORE = "store";
	private final String P_LANDING_ID = "pid";
	private final String P_LANDING_TYPE = "ptype";
	
	private final String V_ANDROID = "A";
	private final String V_RCV = "rcv";
	private final String V_CLK = "clk";
	private final String V_VIEW = "view";
	
	private final String BASE_URL = "http://stats.example/app/";
	private final String CMD_DEVICE = "device";
	private final String CMD_INTRO = "intro";
	private final String CMD_PNS = "pns";
	private final String CMD_POP = "pop";
	
	/**
	 * Shared between execute and networkAsyncTask: execute writes them, and connectUrl and
	 * onPostExecute read them later.
	 */
	private Context context;
	private String url = null;
	private HashMap<String, String> headerMap = null;
	private HashMap<String, String> bodyMap = null;
	private OnNetworkCallback callback = null;

	/************************************************************
	 * <b>deviceid 등록 요청</b>
	 * @param context
	 * @param token
	 * @param callback ( see. OnNetworkCallback )
	 ************************************************************/
	public void requestRegisterDeviceId(Context context, String token, OnNetworkCallback callback ) {
		// The token passed in overwrites the stored token that getDefaultHeader put under the same
		// key.
		String url = BASE_URL + CMD_DEVICE;
		HashMap<String, String> header = getDefaultHeader(context);
		header.put(P_TOKEN, token);
		execute(context, url, header, null, callback);
	}
	
	/************************************************************
	 * <b>IntroBanner 리스트 요청</b>
	 * @param context
	 * @param callback ( see. OnNetworkCallback )
	 ************************************************************/
	public void requestIntroBannerList(Context context, OnNetworkCallback callback ) {
		String url = BASE_URL + CMD_INTRO;
		execute(context, url, getDefaultHeader(context), null, callback);
	}
	
	/************************************************************
	 * <b>IntroBanner View 로그 요청</b>
	 * <br> Parameter
		- pid	intro banner id
		- ptype	view
	 * @param context
	 * @param param
	 ************************************************************/
	public void requestAdLogIntroView(Context context, String param) {
		// View and click logs for intro banners share the pop command and differ only in the ptype
		// value.
		String url = BASE_URL + CMD_POP;
		HashMap<String, String> header = getDefaultHeader(context);
		header.put(P_LANDING_ID, param);
		header.put(P_LANDING_TYPE, V_VIEW);
		// Log requests pass no callback, so any failure is only printed.
		execute(context, url, header, null, null);
	}
	
	/************************************************************
	 * <b>IntroBanner Click 로그 요청</b>
	 * <br> Parameter
		- pid	intro banner id
		- ptype	clk
	 * @param context
	 * @param param
	 ************************************************************/
	public void requestAdLogIntroClick(Context context, String param) {
		String url = BASE_URL + CMD_POP;
		HashMap<String, String> header = getDefaultHeader(context);
		header.put(P_LANDING_ID, param);
		header.put(P_LANDING_TYPE, V_CLK);
		execute(context, url, header, null, null);
	}
	
	/************************************************************
	 * <b>Push Receive 로그 요청</b>
	 * <br> Parameter
		- pid	push id
		- ptype	rcv
	 * @param context
	 * @param param
	 ************************************************************/
	public void requestPushReceive(Context context, String param) {
		// Push logs use the pns command with the same pid and ptype keys as the banner logs.
		String url = BASE_URL + CMD_PNS;
		HashMap<String, String> header = getDefaultHeader(context);
		header.put(P_LANDING_ID, param);
		header.put(P_LANDING_TYPE, V_RCV);
		execute(context, url, header, null, null);
	}
	
	/************************************************************
	 * <b>Push Click 로그 요청</b>
	 * <br> Parameter
		- pid	push id
		- ptype	clk
	 * @param context
	 * @param param
	 ************************************************************/
	public void requestPushClick(Context context, String param) {
		String url = BASE_URL + CMD_PNS;
		HashMap<String, String> header = getDefaultHeader(context);
		header.put(P_LANDING_ID, param);
		header.put(P_LANDING_TYPE, V_CLK);
		execute(context, url, header, null, null);
	}
	
	/************************************************************
	 * <b>실제 통신 구현부</b>
	 * @param context
	 * @param url
	 * @param headerMap
	 * @param bodyMap
	 * @param callback
	 ************************************************************/
	private void execute(Context context, String url, HashMap<String, String> headerMap, HashMap<String, String> bodyMap, OnNetworkCallback callback) {
		// context must be stored before checkNetworkState, which reads it from the field.
		this.context = context;
		this.url = url;
		this.headerMap = headerMap;
		this.bodyMap = bodyMap;
		this.callback = callback;

		String data = "";
		if( checkNetworkState() ) {
			try {
				// Every request method in this class passes a null body, so data is the plain URL
				// and the parameters travel only in the encrypted header.
				if( this.bodyMap != null && this.bodyMap.size() > 0 ) {
					data = url + "?p=" + EncryptMap(this.bodyMap);
				} else {
					data = url;
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(this.callback != null) {
					this.callback.onFail(e.getMessage());
				}
				return;
			}
			
			// A new task is created for each request because an AsyncTask instance can be executed
			// only once.
			networkAsyncTask task = new networkAsyncTask();
			task.execute(data);
		} else {
			if(this.callback != null) {
				this.callback.onFail("NetworkConnection Error");
			}
		}
	}
	
	/**
	 * 요청을 백그라운드에서 수행하고 응답을 JSON으로 변환하여 콜백에 전달
	 */
	public class networkAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Any exception, including encryption and I/O errors, turns into a null result,
				// which onPostExecute reports as "NO ACK MSG".
				result = connectUrl(params[0]);
			} catch ( Exception e ) {
				e.printStackTrace();
				// onPostExecute reports the failure on the UI thread.
				return null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject jObj = null;

			try {
				// An empty body is treated like a failed request.
				if( result == null || result.length() < 1 ) {
					if(callback != null) {
						callback.onFail("NO ACK MSG");
					}
				} else {
					// Strips text around the JSON object: for the body abc{"a":1}xyz, posHeader is
					// 3 and posTail is 9 + 1 = 10, leaving {"a":1}.
					int posHeader = result.indexOf("{");
					if (posHeader < 0) posHeader = 0;
					int posTail = result.lastIndexOf("}") + 1;
					// With no closing brace, lastIndexOf gives -1 and posTail becomes 0; if the
					// body has no braces at all, the substring is empty and JSONObject throws,
					// which is reported through onFail.
					if (posTail < 0) posTail = 0;
					result = result.substring(posHeader, posTail);

					jObj = new JSONObject(result);
					if(callback != null) {
						callback.onSuccess(jObj);
					}
				}
			}  catch (JSONException e) {
				e.printStackTrace();
				if(callback != null) {
					callback.onFail(e.getMessage());
				}
			}
		}
	}
	
	/**
		본격적인 통신시작
	 * @param myurl
	 * @return 응답 문자열
	 * @throws IOException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidAlgorithmParameterException
	 */
	private String connectUrl(String myurl) throws IOException, NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		String result = null;
		
		InputStream is = null;
		try {
			Log.d("MZIconix", "Url = " + myurl);
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 10 seconds to read, 15 seconds to connect.
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// The parameter map is sent as one encrypted request header rather than in the query
			// string.
			conn.setRequestProperty("Mezzo-Value", EncryptMap(headerMap));
			conn.connect();
			// The status code is read but not checked; for an error status, getInputStream throws
			// an IOException instead.
			conn.getResponseCode();
			is = conn.getInputStream();
			result = readIt(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return result;
	}
	
	/**
		inputStream을 string type으로 변경
	 * @param stream
	 * @return 읽은 문자열
	 * @throws IOException
	 */
	public String readIt(InputStream stream) throws IOException {
		// Uses the platform default charset; readLine drops line terminators, so a multi-line body
		// comes back as one joined line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuffer buffer = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null)
			buffer.append(line);
		return buffer.toString();
	}
	
	/**
	 * Request Aes256 Params Parse and Encoding
	 * @param bodyMap
	 * @return String
	 * @throws UnsupportedEncodingException
	 */
	private String EncryptMap(
		HashMap<String, String> bodyMap)
			throws UnsupportedEncodingException, NoSuchPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
		String dataStr = "";
		
		// HashMap iteration order is not defined, so the key order in the joined string may vary;
		// the first pair has no leading ampersand, for example deviceid=x&os=A.
		for (String key : bodyMap.keySet()) {
			Log.d("MZIconix", key);
			
			if( dataStr.length() == 0 ) {
				dataStr += appendKeyValue(key, bodyMap.get(key));
			} else {
				dataStr += appendKeyValueWithAmpersand(key, bodyMap.get(key));
			}
		}
		
		// The joined query string, not the map, is passed to MZCryptoUtils.aesEncode, and its
		// result is the value used in the header or the p parameter.
		MZCryptoUtils cryptoUtils = new MZCryptoUtils();
		String cryptoData = cryptoUtils.aesEncode(dataStr);
		
		Log.d("MZIconix", cryptoData);

		return cryptoData;
	}
	
	/**
		엔코딩
	 * @param key
	 * @param value
	 * @return key=value
	 * @throws UnsupportedEncodingException
	 */
	private String appendKeyValue(String key, String value) throws UnsupportedEncodingException {
		// A null value is encoded as an empty string, giving key=, so a missing device field does
		// not break the join.
		return key + "=" + URLEncoder.encode(value != null ? value : "", "UTF-8");
	}
	
	/**
		엔코딩 & 포함
	 * @param key
	 * @param value
	 * @return &key=value
	 * @throws UnsupportedEncodingException
	 */
	private String appendKeyValueWithAmpersand(String key, String value) throws UnsupportedEncodingException {
		return "&" + key + "=" + URLEncoder.encode(value != null ? value : "", "UTF-8");
	}
	
	/**
		네트워크 연결 상태 확인
	 * @return 연결 여부
	 */
	private boolean checkNetworkState() {
		// Reports connected only when there is an active network and it is connected; with no
		// active network, getActiveNetworkInfo returns null.
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
		Default Header Generate ( return HashMap )
	 * @param context
	 * @return HashMap
	 */
	private HashMap<String, String> getDefaultHeader( Context context ) {
		HashMap<String, String> headerData = new HashMap<String, String>();
		MZCommonUtils common = new MZCommonUtils();
		String deviceId = common.getDeviceId(context);
		String applicationVersion = common.getApplicationVersionName(context);
		String deviceOSVersion = common.getDeviceOsVersion();
		String DeviceModelName = common.getDeviceModelName();
		MZPreferenceUtils pref = new MZPreferenceUtils(context);
		// The token stays an empty string when no preference store is available or no token has
		// been saved.
		String token = "";
		SharedPreferences mPreferences = pref.getPreference();
		if(mPreferences != null) {
			token = mPreferences.getString(P_TOKEN, "");
		}
		// Every request starts from these eight keys; the request methods then add or overwrite
		// entries.
		headerData.put(P_PACKAGE, MZConstant.SIMPLE_PACKAGE_NAME);
		headerData.put(P_DEVICE_ID, deviceId);
		headerData.put(P_TOKEN, token);
		headerData.put(P_OS_VERSION, deviceOSVersion);
		headerData.put(P_APP_VERSION, applicationVersion);
		headerData.put(P_MODEL, DeviceModelName);
		headerData.put(P_OS, V_ANDROID);
		headerData.put(P_STORE, MZConstant.STORE);
		
		return headerData;
	}
	
	/**
	 * Builds the same encrypted header that connectUrl sends, as a one-entry map, for callers that
	 * make their own requests.
	 */
	public HashMap<String, String> getAesHeader( Context context ) {
		HashMap<String, String> headerMap = new HashMap<>();
		String key = "Mezzo-Value";
		String value = "";
		try {
			value = EncryptMap(getDefaultHeader(context));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		// If encryption throws, the exception is only printed and the header is still returned,
		// with an empty value.
		headerMap.put(key, value);
		
		return headerMap;
	}
}
