/*
 * Declares the interstitial adapter contract: request an ad, show it, destroy it.
 */
package com.google.ads.mediation;

import android.app.Activity;

/** Stand-in for AdMob's interstitial mediation adapter. */
public interface MediationInterstitialAdapter<E extends NetworkExtras, S extends MediationServerParameters> {

	Class<E> getAdditionalParametersType();

	Class<S> getServerParametersType();

	void requestInterstitialAd(MediationInterstitialListener listener, Activity activity, S serverParameters,
			MediationAdRequest mediationAdRequest, E extras);

	void showInterstitial();

	void destroy();
}
