package com.google.ads.mediation;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in for AdMob's listener of an interstitial adapter. */
public interface MediationInterstitialListener {

	void onReceivedAd(MediationInterstitialAdapter<?, ?> adapter);

	void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter, ErrorCode error);

	void onPresentScreen(MediationInterstitialAdapter<?, ?> adapter);

	/**
	 * The SDK's interstitial listener also has onLeaveApplication, which this stub lacks.
	 */
	void onDismissScreen(MediationInterstitialAdapter<?, ?> adapter);
}
