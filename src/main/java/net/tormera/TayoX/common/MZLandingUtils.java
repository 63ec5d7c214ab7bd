/*
 * Turns a numeric landing type and a value from an app banner or a push into an activity launch.
 * The launch can open the in-app web view, hand the URL to the system's handler, or open a store
 * details page. Both public entry points store the caller's Context in mContext, which every
 * launch method uses, so a launch method called directly needs an entry point to have run first.
 * Types not matched, including 0, do nothing, and exceptions are printed rather than thrown.
 */
package net.tormera.TayoX.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import net.tormera.TayoX.WebviewActivity;
import net.tormera.TayoX.gcm.MZConstant;

public class MZLandingUtils {
	public final int LANDING_TYPE_APP_START = 0;
	public final int LANDING_TYPE_WEBVIEW_APP = 1;
	public final int LANDING_TYPE_WEBVIEW_OS = 2;
	public final int LANDING_TYPE_STORE = 3;
	
	Context mContext = null;
	
	public void startAppBannerAction(Context context, int landing_type, String landing_value, String id){
		mContext = context;
		startAction(landing_type, landing_value, id);
	}
	
	public void startPushAction(Context context, String link_type, String lnkInfo, String pushid){
		mContext = context;
		try{
			// A non-numeric link type throws NumberFormatException here, which the catch below
			// absorbs, so nothing launches; "2" becomes type 2 and goes to startWebviewOs.
			int type = Integer.parseInt(link_type);
			Log.i("push", "type="+type+" value="+lnkInfo+" pushid="+pushid);
			startAction(type, lnkInfo, pushid);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void startAction(int type, String lnkInfo, String category){
		try {
			switch (type) {
			case LANDING_TYPE_WEBVIEW_APP:
				startWebviewApp(lnkInfo);
				break;

			case LANDING_TYPE_WEBVIEW_OS:
				startWebviewOs(lnkInfo);
				break;

			case LANDING_TYPE_STORE:
				startMarket(lnkInfo);
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startWebviewApp(String url) throws Exception{
		// A null or empty URL returns without launching anything.
		if (url == null || url.length() == 0) {
			return;
		}

		Intent intent = new Intent(mContext, WebviewActivity.class);
		intent.putExtra(MZConstant.URL, url);
		mContext.startActivity(intent);
	}
	
	public void startWebviewOs(String url) throws Exception{
		if (url == null || url.length() == 0) {
			return;
		}

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	public void startMarket(String gid) throws Exception{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A null or empty id falls back to the fixed package id below instead of failing.
		if( gid != null && gid.length() > 0){
			intent.setData(Uri.parse("market://details?id=" + gid));
		} else {
			intent.setData(Uri.parse("market://details?id=kr.co.pororof.wever"));
		}
		mContext.startActivity(intent);
	}

}
