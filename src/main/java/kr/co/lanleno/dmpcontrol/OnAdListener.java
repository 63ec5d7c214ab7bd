package kr.co.lanleno.dmpcontrol;

/**
 * Events of an LGUDMPAdView. onAdStatus gets the slot's state: 0 shown, 6 downloading, 7 clicked,
 * and the error codes that LGUDMPAdRequester and LGUDMPAdView set.
 */
public interface OnAdListener {
	void onAdStatus(int nCode);

	void onReceiveAd(LGUDMPAdView adView);

	void onCloseAd(LGUDMPAdView adView);

	void onOpenAd(LGUDMPAdView adView);

	void onClickAd(LGUDMPAdView adView);

	void onNewAd(LGUDMPAdView adView, boolean isHouseAd);

	void onFailedToReceiveAd(LGUDMPAdView adView);

	void onChargeInfo(LGUDMPAdView adView, boolean isFree);
}
