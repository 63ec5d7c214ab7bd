/*
 * Fetches a GCM registration token on IntentService's worker thread and announces it in-process
 * with a REGISTRATION_COMPLETE local broadcast, the token under TOKEN. If getToken throws
 * IOException the broadcast is still sent with a null token, so receivers must handle null.
 */
package net.tormera.TayoX.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class MZRegistrationIntentService extends IntentService {
	private static final String TAG = "RegistIntentService";

	public MZRegistrationIntentService() {
		super(TAG);
		Log.i(TAG, "Create Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.i(TAG, "OnHandleIntentStart");

		InstanceID instanceID = InstanceID.getInstance(this);
		String token = null;
		try {
			// TAG is a string constant, one shared object in the process, so token requests from
			// different service instances run one at a time.
			synchronized (TAG) {
				token = instanceID.getToken(MZConstant.GCM_PROJECT_ID, "GCM");
				Log.i(TAG, "GCM Registration Token received");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		}

		Intent registrationComplete = new Intent(MZConstant.REGISTRATION_COMPLETE);
		registrationComplete.putExtra(MZConstant.TOKEN, token);
		LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
	}

}
