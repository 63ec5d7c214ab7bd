/*
 * Bridges the mediation framework's banner and interstitial requests onto a single LGUDMPAdView
 * held in mAdView. requestBannerAd checks the size, builds or reuses the view, applies colors from
 * the extras and calls requestAd. requestInterstitialAd builds a new full-screen view and calls
 * requestElem; showInterstitial later launches an image or video from that view based on the
 * extras' landing type. Each request overwrites mAdView, mActivity and mLguplusExtras, so
 * showInterstitial uses whatever the latest interstitial request stored. Two inner listeners turn
 * view callbacks into mediation listener calls, and destroy releases the view and drops both
 * listeners.
 */
package com.google.ads.mediation.lguplus;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;

import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.OnAdListener;
import kr.co.lanleno.dmpcontrol.util.ExtraObj;

public final class LguplusAdapter implements MediationBannerAdapter<LguplusExtras, LguplusServerParameters>,
														MediationInterstitialAdapter<LguplusExtras, LguplusServerParameters>
{
	private static String TAG = LguplusAdapter.class.getSimpleName();
	
	/**
	 * Shared by both ad kinds: the banner path reuses it if present, the interstitial path
	 * replaces it, and getBannerView returns it.
	 */
	private LGUDMPAdView 				mAdView 					= null;
	private Activity 					mActivity 					= null;
	private MediationBannerListener		bannerListener				;
	private MediationInterstitialListener interstitialListener		;
	private LguplusExtras 				mLguplusExtras 				= null;

	/**
	 * Treats the argument as a dp count and converts it to pixels with the device's display
	 * metrics; for example, 50 dp at density 2.0 gives 100 px, and the cast truncates any
	 * fraction.
	 */
	private int dip(int pixel , Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixel, context.getResources().getDisplayMetrics());
	}

	@Override
	public Class<LguplusExtras> getAdditionalParametersType() {
		return LguplusExtras.class;
	}
	
	@Override
	public Class<LguplusServerParameters> getServerParametersType() {
		return LguplusServerParameters.class;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener,
								Activity activity,
								LguplusServerParameters serverParameters,
								AdSize adSize,
								MediationAdRequest mediationAdRequest,
								LguplusExtras extras) {
		
		bannerListener = listener;
		mActivity 		= activity;
		mLguplusExtras 	= extras;
		
		// Only a size the framework accepts for a 320x50 banner goes on; any other size reports
		// NO_FILL before a view is built.
		if(!adSize.isSizeAppropriate(320, 50)){
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
			return;
		}
		
	    try {
	    	// Full width and 50 dp tall, converted to pixels so the banner has the same physical
	    	// height on every screen density.
	    	RelativeLayout.LayoutParams wrappedLayoutParams = new RelativeLayout.LayoutParams(
		            LayoutParams.MATCH_PARENT, dip(50, activity));
	    	
	    	// Slot ID, background and listener are set only when the view is first created; later
	    	// banner requests only refresh the layout parameters.
	    	if(mAdView == null){
		    	mAdView = new LGUDMPAdView(activity);
		    	mAdView.setLayoutParams(wrappedLayoutParams);
		    	mAdView.setBackgroundColor(LGUDMPAdView.DEFAULT_BACKGROUND_COLOR);
		    	mAdView.setSlotID(serverParameters.slotID);
		    	mAdView.setOnAdListener(new LguplusListener());
	    	}else{
	    		mAdView.setLayoutParams(wrappedLayoutParams);
	    	}
	    	
	    	// Any color but the extras' default 0xffffffff (-1) is applied; the default leaves the
	    	// view's own color.
	    	if(extras != null){
	    		if(extras.getTextColor() != 0xffffffff){
	    			mAdView.setTextColor(extras.getTextColor());
	    		}
	    		
	    		if(extras.getBackgroundColor() != 0xffffffff){
	    			mAdView.setBackgroundColor(extras.getBackgroundColor());
	    		}
	    	}

			// The outcome comes back through the listener set on the view, not through a return
			// value.
			mAdView.requestAd();
	    	
		} catch (Exception e) {
			// Any exception during setup, such as a missing server parameter object, is reported
			// as INVALID_REQUEST.
			listener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
		}
	}
	
	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
			LguplusServerParameters serverParameters, MediationAdRequest mediationAdRequest,
			LguplusExtras extras)
	{
		interstitialListener = listener;
		mActivity 		 = activity;
		mLguplusExtras 	 = extras;
	    RelativeLayout.LayoutParams wrappedLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    
	    try{
	    	// A new view is always created here, so the current slot ID and the interstitial
	    	// listener are applied on every request.
	    	mAdView = new LGUDMPAdView(activity);
	    	mAdView.setLayoutParams(wrappedLayoutParams);
	    	mAdView.setSlotID(serverParameters.slotID);
	    	mAdView.setOnAdListener(new LguplusInterstitialListener());
	    	// The view is marked full-screen and loaded with requestElem instead of requestAd;
	    	// nothing is displayed until showInterstitial runs.
	    	mAdView.setFullscreen(true);
	    	mAdView.requestElem();
	    	
	    }catch (Exception e) {
			listener.onFailedToReceiveAd(this, ErrorCode.INVALID_REQUEST);
		}
	}


	@Override
	public void showInterstitial()
	{
		 try {
			 // The landing type chooses the launcher; a value matching neither constant, such as
			 // the default -1, launches nothing.
			 int nType = mLguplusExtras.getLandingType();
			 
		     ExtraObj extraObj = new ExtraObj();
		     // Passes the listener currently set on the view, so the full-screen ad's callbacks go
		     // back through the same adapter listener.
		     extraObj.setFullscreenAdListener(mAdView.getOnAdListener());
		     if (nType == LguplusExtras.LANDING_TYPES.FULLSCREEN_IMAGE) {
		    	 extraObj.setFullscreenAdView(mAdView);
		    	 LGUDMPAdView.fullscreenImage(mActivity, 100, mAdView.getSlotID(),
		    			 mAdView.getHouseAD(), mAdView.getDeliveryURL(), extraObj);			 
		     }else if (nType == LguplusExtras.LANDING_TYPES.FULLSCREEN_VIDEO){
		    	 LGUDMPAdView.fullscreenVideo(mActivity, 100, mAdView.getSlotID(), 
		    			 mAdView.getHouseAD(), mAdView.getDeliveryURL(), extraObj);
		     }
		 } catch (Exception e) {
			 // Exceptions are printed and not reported to the mediation listener.
			 e.printStackTrace();
		 }		
	}

	@Override
	public void destroy() {
		try {
			// The view is null if no request has built one, for example when the only request was
			// a banner with an unaccepted size.
			if(mAdView != null){
				mAdView.destroy();
			}
			
			// After this, any late view callback throws NullPointerException inside the inner
			// listeners, where it is caught and printed.
			bannerListener 		 = null;
			interstitialListener = null;
			
		} catch (Exception e) {}
	}
	
	@Override
	public View getBannerView() {
		// Returns whichever view the latest request built or reused, or null before any request.
		return mAdView;
	}
	
	/**
	 * Forwards banner view events to bannerListener; each call is wrapped so that a null or
	 * failing listener only prints a stack trace.
	 */
	private class LguplusListener implements OnAdListener{

		@Override
		public void onAdStatus(int nCode) {
			// Status codes 1, 5 and 10 map to NETWORK_ERROR, and 2, 4 and 11 map to
			// INTERNAL_ERROR; any other code is ignored.
			switch (nCode) {
			case 1:
			case 5:
			case 10:
				try {
					bannerListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.NETWORK_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
			case 4:
			case 11:
				try {
					bannerListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.INTERNAL_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
		@Override
		public void onReceiveAd(LGUDMPAdView arg0) {
		}

		@Override
		public void onCloseAd(LGUDMPAdView arg0) {
			try {
				bannerListener.onDismissScreen(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onOpenAd(LGUDMPAdView arg0) {
			try {
				bannerListener.onPresentScreen(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClickAd(LGUDMPAdView view) {
			try {
				bannerListener.onClick(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onNewAd(LGUDMPAdView adView, boolean isHouseAd) {
			try {
				bannerListener.onReceivedAd(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onFailedToReceiveAd(LGUDMPAdView adView) {
			try {
				bannerListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.NO_FILL);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onChargeInfo(LGUDMPAdView arg0, boolean arg1) {
		}
	}
	
	/**
	 * Mirrors LguplusListener but reports to interstitialListener, and it does not forward clicks.
	 */
	private class LguplusInterstitialListener implements OnAdListener{

		@Override
		public void onAdStatus(int nCode) {
			// Uses the same code grouping as the banner listener; unlisted codes are ignored.
			switch (nCode) {
			case 1:
			case 5:
			case 10:
				try {
					interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.NETWORK_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
			case 4:
			case 11:
				try {
					interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.INTERNAL_ERROR);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
		@Override
		public void onReceiveAd(LGUDMPAdView arg0) {
		}

		@Override
		public void onCloseAd(LGUDMPAdView arg0) {
			try {
				interstitialListener.onDismissScreen(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onOpenAd(LGUDMPAdView arg0) {
			try {
				interstitialListener.onPresentScreen(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClickAd(LGUDMPAdView view) {
		}

		@Override
		public void onNewAd(LGUDMPAdView adView, boolean isHouseAd) {
			try {
				interstitialListener.onReceivedAd(LguplusAdapter.this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onFailedToReceiveAd(LGUDMPAdView adView) {
			try {
				interstitialListener.onFailedToReceiveAd(LguplusAdapter.this, ErrorCode.NO_FILL);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}

		@Override
		public void onChargeInfo(LGUDMPAdView arg0, boolean arg1) {
		}
	}
}
