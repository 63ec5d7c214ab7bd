/*
 * Shows the screen an ad opens into, picked by the LANDING_TYPE extra: a web page, a video with an
 * optional timed action icon, or a full-screen ad view. onCreate sets the theme and orientation,
 * takes over any ad view and listener parked in the static fields, and then calls one of initWeb,
 * initVideo or initFullscreenImage. Video playback is tracked by a Handler that polls the position
 * every 500 ms; that position drives the icon's timing and the playTime sent when the activity
 * finishes. onBackPressed is the shared exit path: it stops polling and the sensor, tells the
 * full-screen listener the ad closed, sets RESULT_OK and finishes.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.action.action;
import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.action.toWeb;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.SensorInfo;
import kr.co.lanleno.dmpcontrol.util.Utils;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

public class LGUDMPActivity extends Activity implements OnPreparedListener, OnAdListener, OnClickListener, OnCompletionListener, OnErrorListener  {
	private final static String TAG = "LGUDMPActivity"; 
	public static final String LANDING_TYPE = "landing_type";
	/**
	 * What the polling Handler in _initVideo sends to itself to sample the video position.
	 */
	private static final int MSG_CURRENT_POSITION = 101;
	/**
	 * Given to both the close button and the video action icon; click handling goes through
	 * listeners, not through this id.
	 */
	private static final int CLOSE_ID = 102;
	
	/**
	 * Values of the LANDING_TYPE int extra; a missing or unknown value falls back to WEB (0) in
	 * both switches of onCreate.
	 */
	public interface LANDING_TYPES {
		int WEB = 0;
		int VIDEO = 1;
		int FULLSCREEN_IMAGE = 2;
		int FULLSCREEN_VIDEO = 3;
	}
	
	/**
	 * Set only on the video path, so the spinner-hiding code in onPrepared and onAdStatus checks
	 * it for null first.
	 */
	private WeakReference<ProgressBar> mProgressBar = null;
	/**
	 * Handed to Utils.downloadImage with the icon banner; its width and height, in dp, later size
	 * the icon.
	 */
	private ViewSize _viewSize = new ViewSize();	
	private WebView web = null;
	private adContent mContent;
	private SensorInfo mSensor = null;
	/**
	 * Set to true from page script through ActivityFromJS; onPageFinished reads it to decide
	 * whether to start the sensor.
	 */
	private boolean isSensor = false;
	private LGUDMPAdView _adView;
	
	/**
	 * Per-instance copies of the static hand-off fields, taken in onCreate so a later launch
	 * doesn't pick up this one's ad view or listener.
	 */
	private LGUDMPAdView mFullscreenAdView = null;
	private OnAdListener mFullscreenAdListener = null;
	/**
	 * The static slots pass an existing ad view and listener to the next instance, since an Intent
	 * can't carry live objects; callers fill them before starting the activity.
	 */
	private static LGUDMPAdView staticFullscreenAdView = null;
	private static OnAdListener staticFullscreenAdListener = null;
	
	public static void setFullscreenAdView(LGUDMPAdView adView) {
		staticFullscreenAdView = adView;
	}
	public static LGUDMPAdView getFullscreenAdView() {
		return staticFullscreenAdView;
	}
	
	public static void setFullscreenAdListener(OnAdListener listener) {
		staticFullscreenAdListener = listener;
	}
	public static OnAdListener getFullscreenAdListener() {
		return staticFullscreenAdListener;
	}
	
	
	/**
	 * The theme has to be chosen before super.onCreate so it applies when the window is built,
	 * which is why the landing type is read twice. The static ad view and listener are moved into
	 * fields and cleared, so each handed-over object is used by one launch only. mContent is read
	 * from the "item" extra before anything else, because the video and web paths read URLs from
	 * it.
	 */
	public void onCreate(Bundle savedInstanceState) {
    	mContent = getIntent().getParcelableExtra("item");
		final int landingType = getIntent().getIntExtra(LANDING_TYPE, 0);
		switch (landingType) {
		case LANDING_TYPES.VIDEO :
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.FULLSCREEN_IMAGE :
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			break;
		case LANDING_TYPES.FULLSCREEN_VIDEO :
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		default:
			setTheme(android.R.style.Theme_NoTitleBar);
			break;
		}
		
		
		super.onCreate(savedInstanceState);		
		
		if (getFullscreenAdListener() != null) {
			mFullscreenAdListener = getFullscreenAdListener();
			setFullscreenAdListener(null);
		}
		if (getFullscreenAdView() != null) {
			mFullscreenAdView = getFullscreenAdView();
			setFullscreenAdView(null);
		}		
		switch (landingType) {
		case LANDING_TYPES.VIDEO : 
			initVideo();
			break;
		case LANDING_TYPES.FULLSCREEN_IMAGE :
		case LANDING_TYPES.FULLSCREEN_VIDEO :			
			initFullscreenImage();
			break;
		default :
			initWeb();
			break;	
		}			
	}	
	
	/**
	 * Used for both FULLSCREEN_IMAGE and FULLSCREEN_VIDEO. It reuses the ad view passed in through
	 * the static slot if there is one, otherwise builds a new one. It then sets it up as a
	 * full-screen ad with a close button that ignores the refresh interval, centers it in a
	 * transparent layout, and requests an ad with this activity as listener. Slot id, house-ad
	 * flag and delivery URL come from the "slotid", "housead" and "url" extras, and the URL is
	 * applied only when it is not empty.
	 */
	private void initFullscreenImage() {
		
		RelativeLayout relativelayout = new RelativeLayout(this);
		relativelayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		relativelayout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(relativelayout);
		
		if (mFullscreenAdView != null) {
			_adView = mFullscreenAdView;
		} else {
			_adView = new LGUDMPAdView(this);
		}		
		_adView.setCloseButton(true);
		_adView.setFocusable(true);
		_adView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		_adView.setClickable(true);
		_adView.setIgnoreInterval(true);
		_adView.setBackgroundColor(Color.TRANSPARENT);
		_adView.setFullscreen(true);
		
		final int textColor = LGUDMPAdContainer.DEFAULT_TEXT_COLOR;
		final int backColor = LGUDMPAdContainer.DEFAULT_BACKGROUND_COLOR;
		
		final String slotID = getIntent().getStringExtra("slotid");
		final boolean houseAD = getIntent().getBooleanExtra("housead", false);
		final String sUrl = getIntent().getStringExtra("url");		
		
		_adView.setTextColor(textColor);
		_adView.setBackgroundColor(backColor);				
		
		_adView.setSlotID(slotID);
		_adView.setHouseAD(houseAD);
		if (!TextUtils.isEmpty(sUrl))
			_adView.setDeliveryURL(sUrl);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativelayout.addView(_adView, params);
		_adView.setOnAdListener(this);
		_adView.requestAd();
		
	}
	
	/**
	 * Player setup waits behind a confirmation dialog: OK calls _initVideo, and Cancel leaves
	 * through onBackPressed, so no video loads unless the user agrees.
	 */
	private void initVideo() {		
		//"Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다."
		
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					_initVideo();					
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			})
			.create();
		dlg.show();
		
	}
	
	/**
	 * Builds a black layout holding the VideoView, a loading spinner, a close button and, when the
	 * content has an icon banner, a hidden action icon. Playback starts in onPrepared, and the
	 * Handler created here times the icon and records mLastPosition for the playTime log.
	 */
	private void _initVideo() {
		RelativeLayout relativelayout = new RelativeLayout(this);
		relativelayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		relativelayout.setBackgroundColor(Color.BLACK);
		setContentView(relativelayout);
		
		// Each MSG_CURRENT_POSITION message clears any queued duplicate, samples the position,
		// keeps the largest value seen in mLastPosition (ms) and schedules the next sample in 500
		// ms. Polling stops once the VideoView has been collected or onBackPressed removes the
		// messages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_CURRENT_POSITION) {
					handler.removeMessages(MSG_CURRENT_POSITION);
					VideoView videoView = mVideoView.get();
					if (videoView != null) {
						int nPosition = videoView.getCurrentPosition();
						
						mLastPosition = Math.max(mLastPosition, nPosition);
						sendEmptyMessageDelayed(MSG_CURRENT_POSITION,500);
					}
										
					// cur is in seconds, like mDuration. A non-negative begin counts from the
					// start and a negative one from the end. Example: mDuration 30, begin -10,
					// dpTime 5 shows the icon at cur 20 and hides it at 25; begin 3, dpTime 5
					// shows it at 3 and hides it at 8.
					if (mView != null && mView.get() != null && mContent.getIcon() != null && mLastPosition > 0 && mDuration > 0) {
						View v = mView.get();
						final int cur = mLastPosition / 1000;
						
						final int nBegin = mContent.getIcon().begin;
						final int nDpTime = mContent.getIcon().dpTime;
						
						if (v.getVisibility() == View.GONE && mContent.getIcon().canAction) {
							if (nBegin >= 0) {
								if (cur >= nBegin) {									
									v.setVisibility(View.VISIBLE);
									v.startAnimation(getAnimation());
								}
							} else {
								if (cur >= mDuration + nBegin) {
									v.setVisibility(View.VISIBLE);
									v.startAnimation(getAnimation());
								}
							}
							
						} else if (mContent.getIcon().canAction) {							
							if (v.getVisibility() == View.VISIBLE) {
								if (nBegin >= 0) {
									if (cur >= nBegin + nDpTime) {
										// Clearing canAction keeps the icon hidden for the rest of
										// playback; it is set to true only in _initVideo.
										mContent.getIcon().canAction = false;
										v.setAnimation(null);
										v.setVisibility(View.GONE);
									}
								} else {									
									if (cur >= mDuration + nBegin + nDpTime) {
										mContent.getIcon().canAction = false;
										v.setAnimation(null);
										v.setVisibility(View.GONE);
									}
								}
							}
						} 
					}									
				}
			}
		};
		
		VideoView videoView = new VideoView(this);
		if (videoView != null) {
			mVideoView = new WeakReference<VideoView>(videoView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setVisibility(View.VISIBLE);
			relativelayout.addView(videoView, params);
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnErrorListener(this);
			
			// Read here and consumed in onDestroy, where the playtime is appended before it is
			// sent.
			mLogUrl = mContent.get("logUrl2");
			
			//비디오 목록중 네트워크 크기에 따라서 url
			String sUrl = "";
			// The network type picks the content key: 0 gives "urlWF", 1 gives "url3G", 2 gives
			// "url4G"; any other value leaves the URL empty and only an error is logged.
			int nType = PhoneManager.getNetworkType(this);
			switch (nType) {			
			case 0 :
				sUrl = mContent.get("urlWF");
				break;
			case 1 :
				sUrl = mContent.get("url3G");
				break;
			case 2 :
				sUrl = mContent.get("url4G");
				break;
			}

			
			if (!TextUtils.isEmpty(sUrl)) {
				Uri video = Uri.parse(sUrl);
				videoView.setVideoURI(video);
			} else {
				PhoneManager.Error(TAG, "video url empty");
			}
		}
		
		// Stays visible until onPrepared hides it.
		ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		mProgressBar = new WeakReference<ProgressBar>(progress);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativelayout.addView(progress, params);
		
		InputStream img = getClass().getClassLoader().getResourceAsStream(Utils.CLOSE_IMAGE);
		
    	// Utils.addCloseBtn can return null, and then the screen has no close button; back or the
    	// end of playback still leave.
    	ImageView btnClose = Utils.addCloseBtn(relativelayout, img);    	
    	if (btnClose != null) {
       		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		paramsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		
    		// On SDK levels below GINGERBREAD the button is pushed 32 px down from the top edge.
    		int nSdkVer = Integer.parseInt(Build.VERSION.SDK);
    		if (nSdkVer < Build.VERSION_CODES.GINGERBREAD) {
    			paramsClose.topMargin = 32;
    		}
    		
    		relativelayout.addView(btnClose, paramsClose);
    		btnClose.setAlpha(Utils.CLOSE_ALPHA_NORMAL);
    		btnClose.setId(CLOSE_ID);
       		btnClose.setOnTouchListener(new OnTouchListener() {
       			// Only changes the alpha while pressed; returning false lets the click still reach
       			// onClick, which calls onBackPressed.
       			public boolean onTouch(View w, MotionEvent event) {
       				if (event.getAction() == MotionEvent.ACTION_DOWN) {
       					((ImageView)w).setAlpha(Utils.CLOSE_ALPHA_PRESS);
       				} else if (event.getAction() == MotionEvent.ACTION_UP) {
       					((ImageView)w).setAlpha(Utils.CLOSE_ALPHA_NORMAL);
       				}
       				return false;
       			}
       		});
       		btnClose.setOnClickListener(this);
    	}
		
    	// The icon is added only when the image download succeeds, and it starts GONE either way;
    	// the position Handler makes it visible later. Setting canAction here lets that Handler
    	// act on it.
    	if (mContent.getIcon() != null && !TextUtils.isEmpty(mContent.getIcon().banner)) {
    		mContent.getIcon().canAction = true;
	    	ImageView btnAction = new ImageView(this);
	    	btnAction.setScaleType(ScaleType.FIT_XY);
	    	mView = new WeakReference<View>(btnAction);
	    	btnAction.setVisibility(View.GONE);	    	
	    	boolean bRet = Utils.downloadImage(btnAction, _viewSize, mContent.getIcon().banner); //배너 이미지 다운
	    	if (bRet) {		
	    		// Icon size is _viewSize converted from dp to pixels; it is placed 50 px above the
	    		// bottom, centered horizontally.
	    		final int w = Utils.PixelFromDP(getBaseContext(), _viewSize.width);
				final int h = Utils.PixelFromDP(getBaseContext(), _viewSize.height);		
				RelativeLayout.LayoutParams paramsAction = new RelativeLayout.LayoutParams(w,h);
				paramsAction.setMargins(0, 0, 0, 50);
				paramsAction.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsAction.addRule(RelativeLayout.CENTER_HORIZONTAL);
				relativelayout.addView(btnAction, paramsAction);
				
				btnAction.setId(CLOSE_ID);
				btnAction.setOnTouchListener(new OnTouchListener() {
	       			public boolean onTouch(View w, MotionEvent event) {
	       				if (event.getAction() == MotionEvent.ACTION_DOWN) {
	       					((ImageView)w).setAlpha(Utils.ICON_ALPHA_PRESS);
	       				} else if (event.getAction() == MotionEvent.ACTION_UP) {
	       					((ImageView)w).setAlpha(Utils.ICON_ALPHA_NORMAL);
	       				}
	       				return false;
	       			}
	       		});
				btnAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						// Opens the icon's URL, if it has one, through a toWeb action, then closes
						// the player whether or not a URL was present.
						if (!TextUtils.isEmpty(mContent.getIcon().url)) {
							adContent c = new adContent();
							c.put("url", mContent.getIcon().url);
							action item = new toWeb(c);
							item.execute(v);
						}
						onBackPressed();
					}
				});
	    	} else {
	    		PhoneManager.Error(TAG, "ImageLoad Error");
	    	}
	    	
	    	btnAction.setVisibility(View.GONE);
    	}
   	}
	
	/**
	 * Loads the content's "url" into a JavaScript-enabled WebView that fills a white FrameLayout.
	 * A progress dialog is shown on page start and hidden when loading passes 70 percent, finishes
	 * or fails. If mContent is null the empty URL is still passed to loadUrl.
	 */
	private void initWeb() {
		
		isSensor = false;
		String sUrl = "";
		if (mContent != null)
			sUrl = mContent.get("url"); //웹 url
		
    	FrameLayout linearVertical = new FrameLayout(this);
    	linearVertical.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));    
    	linearVertical.setBackgroundColor(Color.WHITE);
    	setContentView(linearVertical);
        
		web = new WebView(this);
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);            
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // Pages with no declared charset are decoded as EUC-KR.
        web.getSettings().setDefaultTextEncodingName("euc-kr");
        web.getSettings().setPluginsEnabled(true);
        
        web.setWebChromeClient(new WebChromeClient() {
        	@Override
        	public boolean onJsAlert(WebView view, String url, String message,
        			final JsResult result) {
        		
        		// Script alerts appear as a non-cancelable native dialog; the script stays blocked
        		// until OK calls confirm.
        		new AlertDialog.Builder(LGUDMPActivity.this)
        			.setMessage(message)
        			.setPositiveButton(android.R.string.ok,
        					new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,
        						int which) {       					
        					result.confirm();
        				}
        			})
        			.setCancelable(false)
					.create()
					.show();        		
        		return true;
        	}
        	@Override
        	public boolean onJsConfirm(WebView view, String url, String message,
        			final JsResult result) {
        		
        		// Maps OK to confirm and Cancel to cancel, so the page's confirm() gets true or
        		// false.
        		new AlertDialog.Builder(LGUDMPActivity.this)
        			.setMessage(message)
        			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        				
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					result.confirm();
        				}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					result.cancel();
        				}
					})
					.create()
					.show();
        		return true;
        	}
        	
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// Hides the dialog early, before onPageFinished, once progress is above 70.
        		if (newProgress > 70) {
        			hideProgress();
        		}
        	}
		});
        // Below API 17 page script could reach any public method of the object by reflection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        	web.addJavascriptInterface(new ActivityFromJS(), "LGUPlusSDK");
        web.setWebViewClient(new WebViewClient() {
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		// showDialog builds the dialog through onCreateDialog, which stores it in
        		// mProgressDlg; only after that can setProgressMsg find it.
        		showDialog(PROGRESS_DIALOG);
        		setProgressMsg("페이지 로딩중");        		
        	}
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		// Page script must call initSensor before loading finishes for the sensor to
        		// start; reqiSensor starts it only once while mSensor is null.
        		if (isSensor) reqiSensor(view);
        		hideProgress();
        	}
        	
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		
				if (!TextUtils.isEmpty(url)) {
					// This exact URL, in any case, acts as a close command from the page.
					if (url.equalsIgnoreCase("close://lanleno")) {
						onBackPressed();
						return true;
					}
					if (url.startsWith("tel:")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
						builder.setTitle("전화걸기");
						// The number shown is the URL without "tel:"; the dial intent gets the
						// full original URL, and nothing is dialed unless the user taps the
						// positive button.
						final String sCallNumber = url.replace("tel:", "");
						String sMessage = String.format("%s\n해당 번호로 전화를 거시겠습니까?", sCallNumber);						
												
						builder.setMessage(sMessage);
						builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent callIntent = new Intent(Intent.ACTION_DIAL);
								callIntent.setData(Uri.parse(url));
								startActivity(callIntent); 
							}
						});
						builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {								
							}
						});
						builder.setCancelable(true);
						builder.create().show();
						return true;
					} else if (url.startsWith("mailto:")) {
						// Mail links and store links leave the WebView for an external app; if
						// none can handle them the link is dropped quietly and the page stays as
						// it was.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));						
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app handles the link
						}
						return true;
					} else if (url.startsWith("market:") || url.contains("://play.google.com/store/apps/details") || url.contains("://market.android.com/details")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));						
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// no app handles the link
						}
						return true;
					}
				}
				// Any other URL gets the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}
        	
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		hideProgress();
        		super.onReceivedError(view, errorCode, description, failingUrl);
        	}
		});
        
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        
        linearVertical.addView(web, param);
        
        web.loadUrl(sUrl);		
	}
	
	/**
	 * Creates at most one SensorInfo, bound to the WebView whose page finished loading.
	 */
	private void reqiSensor(WebView webview) {
        if (webview != null && mSensor == null) {        	
        	mSensor = new SensorInfo(this, webview);
        }
    	}
	/**
	 * Also resets isSensor, so a later page load won't restart the sensor unless script asks
	 * again.
	 */
	private void unreqiSensor() {
		if (mSensor != null) {
			mSensor.unreqiSensor();
			mSensor = null;
			isSensor = false;
		}
	}
	
	// Called from page JavaScript to turn on sensor data once the page has loaded
	class ActivityFromJS {
		@JavascriptInterface
		public void initSensor() {
			// Runs on a WebView thread, not the UI thread; it only sets the flag that
			// onPageFinished checks.
			isSensor = true;
		}
	} 
	private WeakReference<VideoView> mVideoView;
	/**
	 * The action icon, revealed and hidden by the position Handler.
	 */
	private WeakReference<View> mView;
	/**
	 * Video length in whole seconds, while mLastPosition is in milliseconds; the Handler divides
	 * the position by 1000 before comparing.
	 */
	private int mDuration;
	private int mLastPosition;
	
	private String mLogUrl;
    private Handler handler;
	/**
	 * Slides the view up from one own height below its place to its final spot over
	 * ANI_DURATION_SHORT, and keeps the end state.
	 */
	protected Animation getAnimation() {
		TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		anim.setDuration(Utils.ANI_DURATION_SHORT);
		anim.setFillAfter(true);
		return anim;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		mDuration = 0;
		mLastPosition = 0;
		
		if (mProgressBar != null) {
			ProgressBar progress = mProgressBar.get();
			if (progress != null)
				progress.setVisibility(View.GONE);
		}		
		
		VideoView videoView = mVideoView.get();
		if (videoView != null) {
			mDuration = videoView.getDuration() / 1000;
			videoView.start();
		}
		
		if (handler != null)
			handler.sendEmptyMessage(MSG_CURRENT_POSITION);
	}
	@Override
	public void onAdStatus(int status) {
		// Statuses 0, 6 and 7 only hide the spinner; any other status closes the activity. On the
		// full-screen path mProgressBar is null, so those three statuses do nothing there.
		switch (status) {
		case 0 : 
		case 6 :
		case 7 :
			if (mProgressBar != null) {
				ProgressBar progress = mProgressBar.get();
				if (progress != null)
					progress.setVisibility(View.GONE);
			}
			break;
		default :
			onBackPressed();
			break;			
		}
	}
	@Override
	public void onFailedToReceiveAd(LGUDMPAdView adView) {
		
	}
	@Override
	public void onNewAd(LGUDMPAdView adView, boolean bFirst) {
		// The first ad doesn't set the result; later ads set RESULT_OK.
		if (!bFirst) {
			setResult();
		}
	}
	@Override
	public void onReceiveAd(LGUDMPAdView adView) {
	}
	@Override
	public void onChargeInfo(LGUDMPAdView adView, boolean isFree) {
	}
	@Override
	public void onClick(View v) {
		onBackPressed();
	}
	@Override
	public void onCloseAd(LGUDMPAdView adView) {
		// Hides the ad view before closing, and onBackPressed then reports the close to the
		// full-screen listener.
		adView.setVisibility(View.GONE);
		onBackPressed();
	}
	
	@Override
	public void onClickAd(LGUDMPAdView adView) {
		// The click goes to the caller's listener. The listener is then put back in the static
		// slot and the field cleared, so the onBackPressed below skips onCloseAd. Exceptions from
		// the listener are swallowed so the screen still closes.
		try {
			if (mFullscreenAdListener != null) {
				mFullscreenAdListener.onClickAd(adView);
				
				setFullscreenAdListener(mFullscreenAdListener);				
				mFullscreenAdListener = null;
				
				onBackPressed();
			}
		} catch (Exception e) {			
		}
	}
	@Override
	public void onOpenAd(LGUDMPAdView adView) {
	}
	
	private void setResult() {
		setResult(RESULT_OK);
	}
	    
    @Override
    protected void onDestroy() {    	
    	// Cleanup runs only when the activity is finishing, not when it is destroyed to be
    	// recreated.
    	if (isFinishing()) {
        	if (web != null) {
        		web.destroy();
        		web = null;    		
        	}
        	
        	if (_adView != null) {
        		_adView.destroy();
        	}
        	// mLogUrl is set only in _initVideo, which also sets mVideoView, so the get below runs
        	// only on the video path. The log goes out only while the VideoView is still
        	// reachable, and it carries the largest position seen, formatted by
        	// Utils.convertPlayTime.
        	if (!TextUtils.isEmpty(mLogUrl)) {
        		VideoView videoView = mVideoView.get();
        		if (videoView != null) {
        			final String sVal = Utils.convertPlayTime(mLastPosition);        			        		
            		mLogUrl = mLogUrl + "&playTime=" + sVal;
            		action actionItem = new toLog(mLogUrl);
            		actionItem.execute(videoView);			
        		}
    		}
    	}
    	super.onDestroy();
    }
    
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Reaching the end of the video closes the screen.
		onBackPressed();
	}
	 
    @Override
    public void onBackPressed() {
    	// Stops position polling, releases the sensor and tells the full-screen listener the ad
    	// closed. Any exception is ignored so that setting the result and finishing always run.
    	try {
    		if (handler != null) {
    			handler.removeMessages(MSG_CURRENT_POSITION);
    			handler = null;
    		}
    		unreqiSensor();
    		if (mFullscreenAdListener != null) {
    			mFullscreenAdListener.onCloseAd(_adView);
    		}    		
    	} catch (Exception e) {
    	}
    	
    	setResult();
    	finish();
    }
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		PhoneManager.Debug(TAG, "MediaPlayer - onError");
		onBackPressed();
		return false;
	}
	
	/**
	 * Soft reference to the live progress dialog; it starts empty, so hideProgress and
	 * setProgressMsg do nothing until onCreateDialog fills it.
	 */
	protected SoftReference<ProgressDialog> mProgressDlg = new SoftReference<ProgressDialog>(null);
	private static final int PROGRESS_DIALOG = 101; 
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case PROGRESS_DIALOG :
			ProgressDialog pd =  new ProgressDialog(this);
			dlg = pd; 
			mProgressDlg = new SoftReference<ProgressDialog>(pd);
			break;
		
		}
		return dlg;
	}
	
	/**
	 * removeDialog discards the cached dialog, so the next onPageStarted builds a new one through
	 * onCreateDialog; clearing the reference keeps later calls from touching the dismissed one.
	 */
	protected void hideProgress() {
		ProgressDialog dlg = mProgressDlg.get();
		if (dlg != null) {
			dlg.dismiss();
			removeDialog(PROGRESS_DIALOG);
			if (mProgressDlg != null)
				mProgressDlg.clear();
		}
	}
	
	/**
	 * Has no effect unless a dialog is currently shown.
	 */
	protected void setProgressMsg(String message) {
		ProgressDialog dlg = mProgressDlg.get();
		if (dlg != null) {
			dlg.setMessage(message);
		}
	}
}
