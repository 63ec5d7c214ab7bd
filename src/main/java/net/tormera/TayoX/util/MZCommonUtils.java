package net.tormera.TayoX.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZConstant;

public class MZCommonUtils {

	private String TAG = MZCommonUtils.class.getSimpleName();

	/**
	 * [설명] 구글 광고 아이디를 받아 preference에 저장 후 반환
	 * 
	 * @Method Name : initAdId
	 * @param context Context
	 * @return 저장된 광고 아이디 (인터럽트 시 null)
	 */
	public String initAdId(final Context context) {
		// getAdvertisingIdInfo may not run on the main thread, so it runs on a worker thread, and
		// the join below makes this call block until it ends.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient.Info adInfo = null;
				Message message = Message.obtain();
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the lookup failed, adInfo is still null, so getId throws and is caught below,
				// and nothing is stored.
				try {
					String adId = adInfo.getId();
					if (adId != null && adId.length() > 0) {
						MZPreferenceUtils prefUtils = new MZPreferenceUtils(
								context);
						prefUtils.setString(MZConstant.AD_ID,
								adId);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

		String adId = null;
		try {
			// 광고 아이디 조회 스레드가 끝날 때까지 대기
			thread.join();
			// The value is read back from preferences, so a failed lookup returns an id saved on
			// an earlier run, or whatever getString gives when none was ever saved.
			MZPreferenceUtils prefUtils = new MZPreferenceUtils(context);
			adId = prefUtils.getString(MZConstant.AD_ID);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return adId;
	}
	
	/**
	 * [설명] 디바이스 아이디 가져오기
	 * @Method Name : getDeviceId
	 */
	public String getDeviceId(final Context context) {
		// 먼저 안드로이드 아이디 확인 함
		String devId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 앤드로이드ID 없는경우 구글애드아이디를 받아 shared에 저장 후 사용
		if (devId == null || devId.length() == 0) {
			// Falls back to the advertising id, which is null when the wait is interrupted.
			devId = this.initAdId(context); 
		}
		return devId;
	}
	
	/**
	 * [설명] 어플리케이션 버전
	 * @Method Name : getApplicationVersionName
	 */
	public String getApplicationVersionName(Context context) {
		// Stays empty when the package lookup fails.
		String appVersionName = "";
		try {
			String packageName = context.getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			appVersionName = packageInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException ne) {
			Log.e(TAG,"",ne);
		}
		return appVersionName;
	}
	
	
	/**
	 * [설명] SDK 버전 값 얻기
	 * @Method Name : getDeviceOsVersion
	 */
	public String getDeviceOsVersion() {
		// The API level as text, for example 30 becomes "30".
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}
	
	/**
	 * [설명] 디바이스모델명 얻기
	 * @Method Name : getDeviceModelName
	 */
	public String getDeviceModelName() {
		return android.os.Build.MODEL;
	}
	
}
