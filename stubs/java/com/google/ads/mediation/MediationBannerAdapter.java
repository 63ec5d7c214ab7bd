/*
 * Declares the banner adapter contract: request a banner, return its view, destroy it.
 */
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

/** Stand-in for AdMob's banner mediation adapter. */
public interface MediationBannerAdapter<E extends NetworkExtras, S extends MediationServerParameters> {

	Class<E> getAdditionalParametersType();

	Class<S> getServerParametersType();

	void requestBannerAd(MediationBannerListener listener, Activity activity, S serverParameters, AdSize adSize,
			MediationAdRequest mediationAdRequest, E extras);

	View getBannerView();

	void destroy();
}
