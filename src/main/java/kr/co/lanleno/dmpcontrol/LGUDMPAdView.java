/*
 * Shows rotating banner ads, fetching each ad element off the main thread and building a container
 * for it on the thread that created the view, where mHandler runs. requestAd (or requestElem,
 * which only prefetches) hands the element to requestAdRunnable, which adds the container; the
 * container reports back through _adWebViewResult, whose onComplete starts the refresh timer and
 * whose onError schedules a retry. Refresh and retry both arrive as MSG_SCHEDULE_TIMER messages
 * that call requestAd again, and window focus and visibility changes stop and restart that timer.
 * Statuses are stored per slot in AdStateManage and forwarded to the listener; destroy tears
 * everything down, and isDestroyed makes late callbacks return.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.BannerRotateAnimation;
import kr.co.lanleno.dmpcontrol.util.ExtraObj;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;

public class LGUDMPAdView extends RelativeLayout{
	private static final String TAG = "LGUDMPAdView";
	private static final boolean VIEW_DEBUG = false;
	public static int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
	public static int DEFAULT_BACKGROUND_COLOR = 0x00000000;
	/**
	 * Used only by the fade-in; each rotation half has its own fixed 250 ms, so a rotated swap
	 * also lasts 500 ms in total.
	 */
	private static final int ANIMATION_DURATION = 500;
	/**
	 * Multiplied by the view width to get the rotation depth, e.g. a width of 480 gives 192.
	 */
	private static final float ANIMATION_Z_DEPTH = 0.4f;
	/**
	 * In milliseconds; getRemainTime uses it as a floor and setInterval_afterLanding sets the
	 * interval to it.
	 */
	private static final int MINIMUM_INTERVAL = 200;
	
	/**
	 * Both retry times are in seconds and setRetry multiplies them by 1000; as both are 20, each
	 * retry waits 20000 ms whether or not AD_START_RETRY_MAX is reached.
	 */
	private final int AD_RETRY_TIME = 20;
	private final int AD_START_RETRY_TIME = 20;
	private final int AD_START_RETRY_MAX = 3;

	private boolean bIgnoreInterval = false; //광고응답처리에서 요청해주는 인터벌을 무시할 것인가.
	private boolean bShowCloseButton = false; // 닫기버튼을 보여줄것인가.
	/**
	 * Refresh delay in milliseconds, taken from the ad element's interval in seconds, e.g. 30
	 * becomes 30000. While it is 0, foreg_View starts no timer.
	 */
	private int adInterval = 0;

	private String slotID; // 슬롯아이디
	private String deliveryURL; // 딜리버리서버접속 URL
	private boolean houseAD; // 하우스 광고를 받을것인가?
	private OnAdListener adlistener; // AdView Event 잡기위한 리스너.
	
	/**
	 * Counts retries since the last successful load; onComplete resets it to 0.
	 */
	private int StartRetryCnt = 0;
	private boolean isFullscreen = false;

	private int textColor;
	private int backgroundColor;
	private boolean isTouchClick = false;
	/**
	 * True when no container existed as the new ad arrived; it picks fade-in over rotation and
	 * adds the progress bar.
	 */
	private boolean firstAd;
	private boolean isFirstShowView = true;
	/**
	 * Set when a default ad path is given; once the default page has faded in, it is cleared and
	 * the first real request is made.
	 */
	boolean isDefaultAd = false;
	private boolean networkConnected = false;
	
	private boolean roaming = false;
	/**
	 * Set by destroy and cleared again by requestAd and requestElem; the web callbacks return
	 * early while it is set.
	 */
	private boolean isDestroyed = false;
	
	/**
	 * Time in ms at which the refresh timer last started; 0 means getRemainTime keeps the interval
	 * unchanged.
	 */
	private long startTime = 0;

	private String deviceId = "";
	/**
	 * The outgoing container during a rotation; it stays in the hierarchy until the incoming
	 * rotation ends.
	 */
	private LGUDMPAdContainer oldAd = null;
	private LGUDMPAdContainer adContainer;
	/**
	 * Held weakly, so the bar is not kept alive after its container is dropped.
	 */
	private WeakReference<ProgressBar> mProgressBar = null;
	/**
	 * The web view now on screen; it is destroyed whenever another one replaces it.
	 */
	private WebView mWebview = null;

	private SensorInfo mSensor = null;

	
	/**
	 * Second half of the rotation, posted once the outgoing banner has turned from 0 to -90
	 * degrees: it hides the old container, swaps web views and turns the new one in from 90 to 0.
	 */
	private final class ChangeViews implements Runnable{
		private LGUDMPAdContainer newAd;
		private WebView webview;
		
		public ChangeViews(LGUDMPAdContainer _newAd, WebView _webview){
			newAd = _newAd;
			webview = _webview;
		}
		public void run() {
			if(oldAd != null)
				oldAd.setVisibility(View.GONE);
			
			// Destroyed before the field is overwritten, because after that line no reference to
			// the previous web view remains.
			WebView_Destroy( mWebview );
			mWebview = webview;	// transion webview
			
			newAd.setVisibility(View.VISIBLE);
			// Now apply the rotations
			
			final float centerX = getWidth() / 2.0f;
			final float centerY = getHeight() / 2.0f;
			final float zDepth = ANIMATION_Z_DEPTH * getWidth();
			
			BannerRotateAnimation rotation = new BannerRotateAnimation(
					90, 0,
					centerX, centerY,
					zDepth, false);
			rotation.setDuration(250);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					// The old container is removed only now so it is not pulled out mid-animation;
					// nulling oldAd keeps a later swap from removing it twice.
					if(oldAd != null){
						removeView(oldAd);
						oldAd = null;
					}
				}
			});
			
			startAnimation(rotation);
		}
	}
	
	/**
	 * Set when an ad is tapped; window visibility changes then report onOpenAd and onCloseAd, and
	 * a set flag stops the close button from reporting onCloseAd.
	 */
	public void setTouchClick(boolean slt){isTouchClick = slt;}
	public boolean getTouchClick(){return isTouchClick;}
	
	private AdWebViewResult _adWebViewResult = new AdWebViewResult() {
		// The current container has already been replaced by the failed one in requestAdRunnable,
		// so it is restored only when an oldAd is still kept; for a first ad nothing is restored.
		public void onError(final LGUDMPAdContainer newAdContainer, WebView webview, int errCode) {
			if(isDestroyed)
				return;
			
			setDpEvent();
			
			setProgressBar_Gone();
			{
				if(newAdContainer != null)
				{
					removeView(newAdContainer);
					if (oldAd != null)
						adContainer = oldAd;
				}
				WebView_Destroy(webview);

				// Status 5, the same one sent when no network is active, then a retry is
				// scheduled.
				sendAdStatus( getSlotID(), 5 );
				setRetry();
			}
		}

		public void onComplete(final LGUDMPAdContainer newAdContainer, WebView webview) {
			if(isDestroyed)
				return;
			
			// A success restarts the retry count, so the next failure is counted as the first
			// retry again.
			StartRetryCnt = 0;
			webview.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Coordinates are relative to the web view but checked against the container's
					// size, exclusive at both edges: with a width of 320, x of 0 or 320 is not a
					// click.
					int posix = (int)event.getX();
					int posiy = (int)event.getY();
                    int vieww = newAdContainer.getWidth(); 
                    int viewh = newAdContainer.getHeight();
					if(event.getAction() == MotionEvent.ACTION_DOWN)						;
					else if(event.getAction() == MotionEvent.ACTION_UP)	{
                        // 실제광고부분만 반응하게
						if (posix > 0 && posix < vieww && posiy>0 && posiy < viewh)	{
							setTouchClick(true);

							if (adlistener != null)
								adlistener.onClickAd(null);

							newAdContainer.getAdElem().clicked(newAdContainer, newAdContainer.getDispView());
						}
					}
					// Returning true consumes every event, so the web view never handles touches
					// itself; only this listener turns a release into a click.
					return true;
				}
			});
			try {
				if(firstAd)
					applyFadeIn(webview);
				else
					applyRotate(newAdContainer, webview);
				
				// Seconds to milliseconds, e.g. 15 becomes 15000.
				adInterval = newAdContainer.getAdElem().getInterval() * 1000;
				PhoneManager.Debug( TAG, "adInterval:" + adInterval );
				// Uses the overridden getVisibility, which reports GONE while no container is set.
				if(getVisibility() == VISIBLE)
					manageAdTimer(true);
				
				// The old sensor is released now; the new one is requested after the listener has
				// been told, on a later pass of this thread's loop.
				unreqiSensor();
				new Handler().post(new Runnable() {
					public void run() {
						if (adlistener != null)
							adlistener.onReceiveAd(LGUDMPAdView.this);
						reqiSensor(webview);
					}
				});

				addCloseBtn(newAdContainer);
				setDpEvent();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even if the block above threw, since the catch only prints the trace.
			sendAdStatus( slotID, 0 );
		}
	};
	
	public LGUDMPAdView(Context context) {
		this(context, null, 0);
	}

	public LGUDMPAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Reads the layout attributes, stores the colours and slot, restores the saved device id, and
	 * registers for connectivity changes; that receiver is unregistered only through destroy.
	 */
	public LGUDMPAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(false);

		int _textColor = DEFAULT_TEXT_COLOR;
		int _backColor = DEFAULT_BACKGROUND_COLOR;
		String _slotID = "";
		String _defaultAdPath = null;
		boolean _houseAD = false;

		// Sets roaming only when the network country is not "kr" and the device reports roaming.
		// requestAd and requestElem do nothing while it is set.
		RoamingChk(context);
		
		// Network state is read here and again on each connectivity broadcast; requests rely on
		// this stored value.
		if(isNetworkError())
			networkConnected = false;
		else networkConnected = true;
		connectReceiver = new LGUDMPConnectReceiver();
		connectReceiver.register();
		
		if (attrs != null) {
			// Custom attributes are read from the namespace of the app's own package, so the
			// layout must declare it for them to be found.
			String namespace = "http://schemas.android.com/apk/res/" + context.getPackageName();
			deliveryURL = attrs.getAttributeValue(namespace, "deliveryURL");
			_slotID = attrs.getAttributeValue(namespace, "slotID");
			_houseAD = attrs.getAttributeBooleanValue(namespace, "houseAD", false);
			// Read as unsigned ints, defaulting to opaque white text and a transparent background.
			_textColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", DEFAULT_TEXT_COLOR);
			_backColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", DEFAULT_BACKGROUND_COLOR);

			bIgnoreInterval = attrs.getAttributeBooleanValue(namespace, "ignoreInterval", false);
			bShowCloseButton = attrs.getAttributeBooleanValue(namespace, "closeButton", false);

			_defaultAdPath = attrs.getAttributeValue(namespace, "defaultAdPath");

			PhoneManager.Debug(TAG, String.format("deliveryURL:%s", deliveryURL));
			PhoneManager.Debug(TAG, String.format("slotID:%s", _slotID));
			PhoneManager.Debug(TAG, String.format("houseAD:%s", _houseAD));
			PhoneManager.Debug(TAG, String.format("textColor:%x", _textColor));
			PhoneManager.Debug(TAG, String.format("backColor:%x", _backColor));
			PhoneManager.Debug(TAG, String.format("ignoreInterval:%s", bIgnoreInterval));
			PhoneManager.Debug(TAG, String.format("closeButton:%s", bShowCloseButton));
			PhoneManager.Debug(TAG, String.format("defaultAdPath:%s", _defaultAdPath));
		}

		setTextColor(_textColor);
		setBackgroundColor(_backColor);
		// An empty slot id leaves slotID unset, and isSlotEmpty then stops every request.
		if (!TextUtils.isEmpty(_slotID)) setSlotID(_slotID);
		setHouseAD(_houseAD);
		getDeviceId();
		
		if(!TextUtils.isEmpty(_defaultAdPath)) {
			isDefaultAd = true;
			// Layout params are set only when the view is added, so the default ad waits for it.
			final String defaultAdPath = _defaultAdPath;
			post(new Runnable() {
				public void run() {
					setDefaultAdPath(defaultAdPath);
				}
			});
		}
	}
	
	/**
	 * Builds a container with no ad element from the view's layout height, which is passed to
	 * Utils.PixelFromDP; any exception, such as missing layout params, is only logged and no
	 * default ad appears.
	 */
	public void setDefaultAdPath(String htmlUrl) {
		try{
			LayoutParams layoutParams = (LayoutParams) getLayoutParams();
			int _h = layoutParams.height;

			LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(null, getContext(), _adWebViewResult);
			newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), _h)));
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.PixelFromDP(getContext(), _h));
			params.addRule(CENTER_IN_PARENT);

			// The web view stays hidden until its page finishes or fails, at which point
			// applyFadeIn shows it.
			defaultWebView(htmlUrl, newAdContainer, params);

			addView(newAdContainer, params);

			initProgressBar(newAdContainer);

			// Setting the current container makes the next real ad count as not first, so it
			// rotates in.
			adContainer = newAdContainer;
		}catch(Exception e){
			PhoneManager.Debug( TAG, e.toString() );
		}
	}
	
	/**
	 * Fetches an ad element and tells the listener, but builds no container; the element is kept
	 * in mNewAd so the next requestAd uses it instead of fetching again.
	 */
	public void requestElem() {
		isDestroyed = false;
		
		if (!roaming) {
			// Without a network no thread starts; status 5 is sent and a retry is scheduled.
			if(!networkConnected) {
				sendAdStatus( getSlotID(), 5 );
				setRetry();
			} else {
				new Thread()
				{
					public void run() {
						if(isSlotEmpty())
							return;
						sendAdStatus( slotID, 6 ); // donwloading

						// Kept in a local too: requestAd may take and clear mNewAd before these run.
						final LGUDMPAdElem newAd = LGUDMPAdRequester.requestAd(getContext(), deliveryURL, slotID, houseAD, deviceId);
						mNewAd = newAd;
						mHandler.post(new Runnable() {
							public void run() {
								try{
									if (newAd != null)	{
										if(adlistener != null){
											try {
												// Posted again from a runnable that is already on
												// mHandler, so the listener runs one loop pass
												// later.
												mHandler.post(new Runnable() {
													public void run()  {
														int isFree = newAd.getIsFree();
														// onChargeInfo is called only for values of 0 or
														// more, with true only for 1: 0 gives false and -1
														// gives no call.
														if(isFree > -1)
															adlistener.onChargeInfo(LGUDMPAdView.this, isFree == 1);
														// firstAd here is the value the last
														// requestAdRunnable left, since this path builds no
														// container.
														adlistener.onNewAd(LGUDMPAdView.this, firstAd);
													}
												});
											}
											catch (Exception e) {
												e.printStackTrace();
											}
										}
										
											
									} else {
										// The status already stored for the slot is sent again;
										// unlike requestAd, this path schedules no retry.
										sendAdStatus( slotID, AdStateManage.getInstance(slotID).getError() );
									}
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}.start();
			}
		}
	}
	/**
	 * Takes a prefetched element when there is one, so a requestElem followed by requestAd hits
	 * the network once.
	 */
	public void requestAd(){
		isDestroyed = false;

		if (!roaming) {
			if(!networkConnected) {
				sendAdStatus( getSlotID(), 5 );
				setRetry();
			} else {
				new Thread()
				{
					public void run() {
						if(isSlotEmpty())
							return;

						sendAdStatus( slotID, 6 ); // donwloading
						LGUDMPAdElem newAd;
						if(mNewAd == null){
							newAd = LGUDMPAdRequester.requestAd(getContext(), deliveryURL, slotID, houseAD, deviceId);
						} else {
							newAd = mNewAd;
							mNewAd = null;
						}
						// The element is handed to mHandler because building and adding the
						// container touches views.
						mHandler.post(new requestAdRunnable(newAd));
					}
					
				}.start();
			}
		}
	}
	
	private class requestAdRunnable implements Runnable {
		LGUDMPAdElem newAd = null;
		public requestAdRunnable(LGUDMPAdElem _newAd){
			newAd = _newAd;
		}
		public void run() {
			try {				
				if (newAd != null)	{
					try {
						// The close-button flag and handler are set on the element before the
						// container is built from it.
						newAd.setCloseButton(bShowCloseButton);
						newAd.setNotifyHandler(mHandler);
						setDeviceId(newAd.getDeviceId());

						// Must be computed before adContainer is replaced below.
						firstAd = adContainer == null;

						// super is used because the override would report GONE for every first ad,
						// when adContainer is still null.
						int visibility = LGUDMPAdView.super.getVisibility();

						final LGUDMPAdContainer newAdContainer = new LGUDMPAdContainer(newAd, getContext(), _adWebViewResult);

						// layout setting ++++++++++++++++++++++++++++
						if (isFullscreen) {
							LayoutParams layoutParams = new LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							newAdContainer.setLayoutParams(layoutParams);
						} else {
							// Outside fullscreen the container's own layout params are kept if it
							// set any; they are cast to RelativeLayout params below, and any
							// exception there is only logged.
							LayoutParams layoutParams = (LayoutParams) newAdContainer.getLayoutParams();
							// 레이아웃파라매터가 머라도존재한다면 그것을 사용한다.
							if (layoutParams == null) {
								newAdContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							}
						}
						// layout setting ************************************

						newAdContainer.setBackgroundColor(getBackgroundColor());
						newAdContainer.setTextColor(getTextColor());
						newAdContainer.setVisibility(visibility);

						if(adlistener != null){
							try {
								mHandler.post(new Runnable() {
									public void run() {
										int isFree = newAd.getIsFree();
										if(isFree > -1)
											adlistener.onChargeInfo(LGUDMPAdView.this, isFree == 1);
										adlistener.onNewAd(LGUDMPAdView.this, firstAd);
									}
								});
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						newAdContainer.getDispView().lateInit(LGUDMPAdView.this, newAdContainer);
						
						// The outgoing container is told it is being replaced and its sensor is
						// released before the new container is added.
						if (adContainer != null) {
							unreqiSensor();
							adContainer.removeBefore(LGUDMPAdView.this);
						}
						RelativeLayout.LayoutParams params = 
								(RelativeLayout.LayoutParams) newAdContainer.getLayoutParams() ;
						params.addRule( RelativeLayout.CENTER_IN_PARENT );
						LGUDMPAdView.this.addView( newAdContainer, params );
						// A first ad gets the spinner; otherwise the current container is kept as
						// oldAd until ChangeViews removes it.
						if(firstAd)
							initProgressBar(newAdContainer);
						else
							oldAd = adContainer;
						
						adContainer = newAdContainer;
					}
					catch (Exception e) {
						PhoneManager.Debug(TAG, e.toString());
					}
				}
				else {
					// A null element sends the stored slot status and schedules a retry.
					sendAdStatus( slotID, AdStateManage.getInstance(slotID).getError() );
					setRetry();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A sensor is created only when none exists and the container asks for one, so a repeated call
	 * without unreqiSensor does nothing.
	 */
	private void reqiSensor(WebView webview){
		if (adContainer != null && webview != null && mSensor == null){
			if (adContainer.UseSensor(this)) {
				mSensor = new SensorInfo(getContext(), webview);
			}
		}
	}
	private void unreqiSensor(){
		if (mSensor != null) {
			mSensor.unreqiSensor();
			mSensor = null;
		}
	}
	
	private void setDpEvent() {
		if (adContainer == null)
			return;
		adContainer.setDpEvent();
	}

	/**
	 * Runs only when the element's flag, copied from bShowCloseButton in requestAdRunnable, is
	 * set; the image is read from a class-loader resource, and a null button from
	 * Utils.addCloseBtn skips the rest.
	 */
	private void addCloseBtn(LGUDMPAdContainer adContainer) {
		if (adContainer.getAdElem().isCloseButton() == false)
			return;

		InputStream ins = getClass().getClassLoader().getResourceAsStream(Utils.CLOSE_IMAGE);
		ImageView btnClose = Utils.addCloseBtn(adContainer, ins);
		if (btnClose == null)
			return;
			
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		// Below API level 9 the button is moved down by 32 pixels; the level is parsed from the
		// SDK string.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD)
			params.topMargin = 32;

		adContainer.addView(btnClose, params);
		btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
		// CLOSE_ID serves both as the button's view id and as the handler message code.
		btnClose.setId(CLOSE_ID);
		btnClose.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					((ImageView) v).setAlpha(Utils.CLOSE_ALPHA_PRESS);
				else if (event.getAction() == MotionEvent.ACTION_UP)
					((ImageView) v).setAlpha(Utils.CLOSE_ALPHA_NORMAL);
				// Returning false lets the click listener still receive the click after the alpha
				// change.
				return false;
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In mHandler, pending MSG_SCHEDULE_TIMER messages are removed and the view is set
				// GONE, which drops the container. onCloseAd is sent only when no ad click came first.
				mHandler.sendEmptyMessage(CLOSE_ID);
			}
		});
	}
	
	/**
	 * Up to AD_START_RETRY_MAX (3) retries are counted; after that the count stays at 3 and the
	 * other delay is used.
	 */
	private void setRetry() {
		// 광고가 수신되지 못했을때,
		if (StartRetryCnt < AD_START_RETRY_MAX) {
			StartRetryCnt++;
			mHandler.sendEmptyMessageDelayed(Utils.MSG_SCHEDULE_TIMER, AD_START_RETRY_TIME * 1000);
		} else {
			mHandler.sendEmptyMessageDelayed(Utils.MSG_SCHEDULE_TIMER, AD_RETRY_TIME * 1000);
		}
	}
	
	private void WebView_Destroy(WebView webview) {
        if (webview != null) {
            webview.destroy();
        }
    }
	
	/**
	 * Used for the first ad and for the default page. It hides the spinner, shows the web view,
	 * destroys any previous one and fades the whole view from 0 to 1 over 500 ms.
	 */
	private void applyFadeIn(WebView webview) {
		setProgressBar_Gone();
		webview.setVisibility(View.VISIBLE);
		
		if (mWebview != webview)
			WebView_Destroy( mWebview );
		mWebview = webview;	// transion webview
		
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(ANIMATION_DURATION);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// Only the default ad's fade-in triggers a request; after a real first ad, refresh
				// comes from the timer.
				if(isDefaultAd){
					isDefaultAd = false;
					requestAd();
				}
			}
			public void onAnimationRepeat(Animation animation) {}
		});
		startAnimation(animation);
	}
	
	/**
	 * First half of a swap: the whole view turns from 0 to -90 degrees over 250 ms, then
	 * ChangeViews is posted to finish.
	 */
	private void applyRotate(final LGUDMPAdContainer newAd, final WebView webview) {
		newAd.setVisibility(View.VISIBLE);
		// Now apply the rotations
		
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		final float zDepth = ANIMATION_Z_DEPTH * getWidth();
		
		BannerRotateAnimation rotation = new BannerRotateAnimation(
				0, -90,
				centerX, centerY,
				zDepth, true);
		rotation.setDuration(250);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				webview.setVisibility(View.VISIBLE);
				LGUDMPAdView.this.post(new ChangeViews(newAd, webview));
			}
		});
		
		startAnimation(rotation);
	}

	/**
	 * Fullscreen ads get the normal spinner and banners the small one, centred in the container.
	 */
	private void initProgressBar(LGUDMPAdContainer newAdContainer) {
		ProgressBar progressBar = null;
        if(isFullscreen)
        	progressBar= new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        else
        	progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);

        mProgressBar = new WeakReference<ProgressBar>(progressBar);
    	
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
		newAdContainer.addView(progressBar, params);

	}
	private void setProgressBar_Gone(){
		if(mProgressBar != null)
		{
			ProgressBar mBar = mProgressBar.get();
			if( mBar != null)
				mBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Exceptions are swallowed so that destroy always goes on to clear the views.
	 */
	private void finalizeAd() {
		try {
			AdStateManage.clear(getSlotID());
			manageAdTimer(false);
			if (connectReceiver != null)
				connectReceiver.unregister();
			
			unreqiSensor();
		} catch (Exception e) {
		}
	}

	public void destroy() {
		isDestroyed = true;

		finalizeAd();
		
		if(mWebview != null){
			mWebview.clearView();
			mWebview.clearCache(true);
			mWebview.clearHistory();
		}
		
		// Views are removed at once, but the container and web view are torn down in a runnable
		// posted on a new Handler; the listener is cleared only if a container still exists.
		removeAllViews();

		new Handler().post(new Runnable() {
			public void run() {
				try {
					if (adContainer != null) {
						int count = adContainer.getChildCount();
						
						// The loop only logs each child's package name; nothing is changed.
						for(int i=0; i<count;i++){
							View v = adContainer.getChildAt(i);
							PhoneManager.Debug( TAG , "" + i + ":" + v.getContext().getPackageName() );
						}
						
						adContainer.removeAllViews();
						adContainer = null;
						adlistener = null;
					}
					WebView_Destroy( mWebview );
				}
				catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Starting always records startTime, but schedules only when intervals are not ignored and the
	 * interval is positive. Stopping removes every pending MSG_SCHEDULE_TIMER, including retries.
	 */
	private void manageAdTimer(boolean start) {
		if (start) {
			initTime();
			if (!bIgnoreInterval && adInterval > 0)
				mHandler.sendEmptyMessageDelayed(Utils.MSG_SCHEDULE_TIMER, adInterval);
		} else {
			mHandler.removeMessages(Utils.MSG_SCHEDULE_TIMER);
		}
	}

	
	/**
	 * Nothing restarts before the first successful load sets a positive interval.
	 */
	private void foreg_View(){
		if(adInterval > 0){
			reqiSensor(mWebview);
			manageAdTimer(true);
		}
	}

	private void backg_View(){
		if (adContainer != null) {
			adContainer.removeBefore(LGUDMPAdView.this);
			unreqiSensor();
		}
		manageAdTimer(false);
	}
	
	/**
	 * On focus loss the interval shrinks to the time left, so focus gain schedules only the rest:
	 * 30000 with 12000 elapsed gives 18000.
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			foreg_View();
		} else {
			manageAdTimer(false);
			if (adContainer != null) {
				unreqiSensor();
				adInterval = getRemainTime(adInterval);
			}
		}
	}
	
	/**
	 * Called when the window becomes visible; a tap recorded before it was hidden is reported as
	 * onCloseAd and cleared.
	 */
	protected void _onAttachedToWindow() {
		try{
			if(isTouchClick)	{
				if(adlistener != null)
					adlistener.onCloseAd(null);

				isTouchClick = false;
			}
			isFirstShowView = false;
		}catch(Exception e){}
		foreg_View();
		super.onAttachedToWindow();
	}

	/**
	 * Called when the window is hidden; after a tap this reports onOpenAd and leaves the flag set
	 * for the return.
	 */
	protected void _onDetachedFromWindow() {
		if(isTouchClick) {
			if(adlistener != null)
				adlistener.onOpenAd(null);
		}
		backg_View();
		super.onDetachedFromWindow();
	}
	
	protected void onWindowVisibilityChanged(int visibility)
	{
        switch (visibility) {
        case VISIBLE:
            _onAttachedToWindow();
            break;
        case GONE:
        case INVISIBLE:
            _onDetachedFromWindow();
            break;
        }
        super.onWindowVisibilityChanged(visibility);
	}
	
	/**
	 * Reports GONE whenever there is no container, whatever the real state; use
	 * super.getVisibility for the real value.
	 */
	public int getVisibility() {
		// AdView가 보여진다면, AdContainer를다가져옴
		if (adContainer == null) return View.GONE;
		else return super.getVisibility();
	}

	/**
	 * Acts only on an actual change and applies the value to every child. VISIBLE requests an ad;
	 * any other value stops the timer and drops the container, so the next ad counts as a first ad
	 * and fades in.
	 */
	public void setVisibility(int visibility) {
		int originalVisibility = super.getVisibility(); // AdView의Visiblity만
														// 가져옴.
		if (originalVisibility != visibility) {
			{
				synchronized (this) {
					// AdView가 가진 모든자식
					int count = getChildCount();
					for (int i = 0; i < count; i++) {
						View child = getChildAt(i);
						child.setVisibility(visibility);
					}
					super.setVisibility(visibility);
					if (visibility == VISIBLE) {
						requestAd();
					} else {//invisible
						manageAdTimer(false);
						removeView(adContainer);
						adContainer = null;
						invalidate();
					}
				}
			}
		}
	}
	
	/**
	 * The status is stored in AdStateManage before the listener is told, so a later getError for
	 * this slot sees it. The listener gets it through message MESSAGE_AD_STATE, which is posted again
	 * to the handler.
	 */
	private void sendAdStatus(String slotID, int nStatus) {
		Message sendMsg = Message.obtain();
		sendMsg.what = Utils.MESSAGE_AD_STATE;
		sendMsg.arg1 = nStatus;
		
		AdStateManage.getInstance(slotID).setError( nStatus );
		if(mHandler != null)
			mHandler.sendMessage( sendMsg ); // Push Adstatus
		
	}
	
	private void RoamingChk(Context context) {
		TelephonyManager m_telephonyManager;
		m_telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = m_telephonyManager.getNetworkCountryIso();
		// The roaming flag is only ever set here and is never cleared.
		if (country.equals("kr") == false) {
			if(m_telephonyManager.isNetworkRoaming())
				roaming = true;
		}
	}
	
	/**
	 * Sets a 200 ms interval, so the next timer start refreshes almost at once.
	 */
	public void setInterval_afterLanding(){
		adInterval = MINIMUM_INTERVAL;
	}
	
	private void initTime(){
		startTime = System.currentTimeMillis();
	}
	/**
	 * Cuts the stored refresh interval down to what is left after the time since startTime. For
	 * example, with an interval of 30000 ms and 12000 ms elapsed, 18000 is left. A remainder of
	 * 200 ms or less, or a clicked ad, gives MINIMUM_INTERVAL (200). A remainder above the input
	 * only happens when elapsed time is negative, and then the input is kept. adContainer must be
	 * non-null. startTime is reset to 0 on every call, and while it is 0 the input is kept.
	 */
	private int getRemainTime(int _adInterval){
		if(startTime>0 && adContainer.getAdElem() != null){
			int landingTime = (int)(System.currentTimeMillis() - startTime);
			int _remainTime = _adInterval - landingTime;
			PhoneManager.Debug(TAG, "landingTime:" + landingTime + "_remainTime:" + _remainTime + "_adInterval:" +_adInterval);
			startTime = 0;
			if(_remainTime <= MINIMUM_INTERVAL  || adContainer.getAdElem().isClicked())
				_adInterval = MINIMUM_INTERVAL;
			else 
				_adInterval = _remainTime>_adInterval ? _adInterval : _remainTime;
		}
		return _adInterval;
	}
	
	/**
	 * Runs on the request thread: it sends status 11 and posts onFailedToReceiveAd.
	 */
	private boolean isSlotEmpty() { // 슬록아이디가 없을때
		if (TextUtils.isEmpty(slotID)) {
			sendAdStatus( slotID, 11 );
			FailedToReceiveAd();
			return true;
		}
		return false;
	}

	/**
	 * Also sends status 5, so each connectivity broadcast with no active network reports it again.
	 */
	private boolean isNetworkError() // 핸드폰이 인터넷접속을 못할때.
	{
		ConnectivityManager con = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        if (ni == null) {
    		sendAdStatus( getSlotID(), 5 );
        	return true;
        }
		return false;
	}

	/**
	 * Hands a prefetched element from requestElem's thread to requestAd's; volatile makes the
	 * write visible across threads.
	 */
	private volatile LGUDMPAdElem mNewAd = null;

	private void FailedToReceiveAd() {
		if (adlistener != null) {
			try {
				mHandler.post(new Runnable() {
					public void run()  {
						if(!isDestroyed)
							adlistener.onFailedToReceiveAd(LGUDMPAdView.this);
					}
				});
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first id is kept, saved to the "lanleno" preferences under "DeviceId". Later ids
	 * are ignored while a value is stored.
	 */
	private void setDeviceId(String id)	{
		if (deviceId.equals("")) {
			deviceId = id;

			// devicId 값 Preference 에 저장
			SharedPreferences pref = getContext().getSharedPreferences("lanleno", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("DeviceId", deviceId);
			edit.commit();
			
			PhoneManager.Debug(TAG,"setDeviceId : " + deviceId);
		}
	}
	/**
	 * An empty string means no id is saved, which lets setDeviceId store the first one it gets.
	 */
	private void getDeviceId() {
		// devicId 값 Preference 에서 가져오기
		SharedPreferences pref = this.getContext().getSharedPreferences("lanleno", Context.MODE_PRIVATE);
        deviceId = pref.getString("DeviceId", "");
        PhoneManager.Debug(TAG,"getDeviceId : " + deviceId);
	}
	
	/**
	 * Sets a flag indicating whether this ad should be considered to be fullscreen.
	 */
	public void setFullscreen(boolean bFullscreen) {
		isFullscreen = bFullscreen;
	}

	public OnAdListener getOnAdListener() { return adlistener; }
	public void setOnAdListener(OnAdListener onAdListener) { adlistener = onAdListener; }

	public int getTextColor() { return textColor; }
	public void setTextColor(int textColor) { this.textColor = textColor; }

	public int getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        super.setBackgroundColor(backgroundColor);
    }
	
    public String getSlotID() { return slotID; }
    public void setSlotID(String slotID) { this.slotID = slotID; }

	public String getDeliveryURL() { return deliveryURL; }
	public void setDeliveryURL(String deliveryURL) { this.deliveryURL = deliveryURL; }

	public boolean getHouseAD() { return houseAD; }
	public void setHouseAD(boolean houseAD) { this.houseAD = houseAD; }
	
	public void setDebug(boolean is) { PhoneManager.setDebug(is); }
	
	/**
	 * Errors during registration or unregistration are ignored; each broadcast recomputes
	 * networkConnected.
	 */
	private class LGUDMPConnectReceiver extends BroadcastReceiver	{
		public void register() {
			IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			try
			{
				getContext().registerReceiver(this, iFilter);
			}
			catch(Exception e)
			{}
		}
		public void unregister()
		{
			try
			{
				getContext().unregisterReceiver(this);
			}
			catch(Exception e)
			{}
		}
		
		public void onReceive(Context c, Intent i) { networkConnected = !isNetworkError(); }
	};

	/**
	 * Takes effect the next time the refresh timer starts.
	 */
	public void setIgnoreInterval(boolean ign) {
		bIgnoreInterval = ign;
	}
	
	/**
	 * Copied into each new ad element, so it affects the next ad, not the one on screen.
	 */
	public void setCloseButton(boolean sc) {
		bShowCloseButton = sc;
	}

	private static final int CLOSE_ID = 102;
	private LGUDMPConnectReceiver connectReceiver;
	/**
	 * Created during construction, so it is bound to the looper of the thread that built the view.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// MSG_SCHEDULE_TIMER starts a new request. Queued duplicates are removed first, so only one
			// request runs.
			if (msg.what == Utils.MSG_SCHEDULE_TIMER) {
				mHandler.removeMessages( Utils.MSG_SCHEDULE_TIMER );

				requestAd( );
			}
			else if( msg.what == CLOSE_ID ) {
				mHandler.removeMessages( Utils.MSG_SCHEDULE_TIMER );
				setVisibility( GONE );

				if(adlistener != null) {
					try {
						mHandler.post(new Runnable() {
							public void run()  {
								if(!getTouchClick())
									adlistener.onCloseAd(LGUDMPAdView.this);
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}	
			} else if( msg.what == Utils.MESSAGE_AD_STATE ) {
				if (adlistener != null) {
					try {
						// arg1 is copied into a local because the message is recycled once
						// handleMessage returns, before the posted runnable runs.
						final int status = msg.arg1;
						mHandler.post(new Runnable() {
							public void run()  {
								adlistener.onAdStatus(status);
							}
						});
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Static launchers that pass a landing type with the slot, house flag, URL and extras to
	 * Utils.executeActivity.
	 */
	public static void fullscreenImage(Activity activity, int requestCode, 
							String slotId, boolean bHouseAd, String url, ExtraObj extraObj) {
		Utils.executeActivity(activity, requestCode, LGUDMPActivity.LANDING_TYPES.FULLSCREEN_IMAGE, slotId, bHouseAd, url, extraObj);
	}

	public static void fullscreenVideo(Activity activity, int requestCode, String slotId, boolean bHouseAd, String url, ExtraObj extraObj) {
		Utils.executeActivity(activity, requestCode, LGUDMPActivity.LANDING_TYPES.FULLSCREEN_VIDEO, slotId, bHouseAd, url, extraObj);
	}
	
	/**
	 * Builds a non-focusable, non-clickable web view without scrollbars, with JavaScript and DOM
	 * storage on, added hidden to the container.
	 */
	private void defaultWebView(final String htmlUrl, LGUDMPAdContainer newAdContainer, LayoutParams params) {
		WebView myWebview = new WebView(newAdContainer.getContext());
		myWebview.setFocusable(false);
		myWebview.setClickable(false);
		myWebview.setLongClickable(false);
		myWebview.setVerticalScrollBarEnabled(false);
		myWebview.setHorizontalScrollBarEnabled(false);
		myWebview.getSettings().setLoadsImagesAutomatically(true);
		myWebview.getSettings().setBlockNetworkImage(false);
		myWebview.getSettings().setJavaScriptEnabled(true);
		myWebview.getSettings().setDomStorageEnabled(true);
		myWebview.getSettings().setDefaultTextEncodingName("euc-kr");

		// image paths are wrapped in an HTML page, anything else is loaded directly
		if ( htmlUrl.endsWith(".jpg") || htmlUrl.endsWith(".JPG") || htmlUrl.endsWith(".png") || htmlUrl.endsWith(".PNG") ) {
			String strData = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>" +
					 "<meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" />" +
					 "<style type=\"text/css\">body{margin:0;padding:0;}</style></head><body align=\"center\">" +
					 "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">" +
					 "<tr><td valign=\"middle\" align=\"center\">" + 
					 "<img src=\"" + htmlUrl + "\" width=\"100%\"/></td></tr></body></html>";

			myWebview.loadDataWithBaseURL(htmlUrl, strData, "text/html", "euc-kr", null);
		} else {
			myWebview.loadUrl(htmlUrl);
		}

		myWebview.setVisibility(View.INVISIBLE);
		myWebview.setWebViewClient(new defaultWebViewClient());
		
		newAdContainer.addView(myWebview, params);
	}
	
	/**
	 * A finished page and a load error both fade the view in, so the default ad is shown, and the
	 * first request made, even when loading fails.
	 */
	private class defaultWebViewClient extends WebViewClient {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the default result, so links load inside this web view.
            return super.shouldOverrideUrlLoading(view, url);
        }
		@Override
        public void onPageFinished(WebView view, String url) {
			if(isDestroyed)
				return;
			
			applyFadeIn(view);
        }

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(isDestroyed)
				return;
			
			applyFadeIn(view);
		}
    }
}
