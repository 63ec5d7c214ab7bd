package com.google.ads.mediation;

import com.google.ads.AdRequest.ErrorCode;

/** Stand-in for AdMob's listener of a banner adapter. */
public interface MediationBannerListener {

	void onReceivedAd(MediationBannerAdapter<?, ?> adapter);

	void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, ErrorCode error);

	void onPresentScreen(MediationBannerAdapter<?, ?> adapter);

	void onDismissScreen(MediationBannerAdapter<?, ?> adapter);

	/**
	 * The SDK's banner listener also has onLeaveApplication, which this stub lacks.
	 */
	void onClick(MediationBannerAdapter<?, ?> adapter);
}
