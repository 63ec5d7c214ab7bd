package net.tormera.TayoX.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Only reacts to token refresh. Fetching and broadcasting the token happen in
 * MZRegistrationIntentService.
 */
public class MZInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated; starts the registration service
     * to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
		Intent intent = new Intent(this, MZRegistrationIntentService.class);
		startService(intent);
    }
}
