/*
 * Shows a web page from the URL in the launching intent, with JavaScript on and extra request
 * headers from MZNetworkUtils, and sends an analytics event and screen view when created. Close,
 * back and forward buttons and the system back key drive the web view's history. A progress bar
 * shows from page start until page finish or an SSL error. Links with listed prefixes go to other
 * apps instead of loading in the page, and scrolling slides a bottom bar in or out with at most
 * one opposite request queued while a slide runs.
 */
package net.tormera.TayoX;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.tormera.TayoX.common.ObservableWebView;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.network.MZNetworkUtils;

public class WebviewActivity extends Activity {

    private ObservableWebView mWebview = null;
    private ImageView imgBtnClose = null;
    private ImageView imgBtnBack = null;
    private ImageView imgBtnForward = null;
    private LinearLayout layoutBottomBar = null;

    private ProgressBar progressBar = null;

    /**
     * Shared by the three buttons and dispatched by view id; back and forward do nothing when the
     * history has no entry in that direction.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBtnClose:
                    finish();
                    break;
                case R.id.imgBtnBack:
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    break;
                case R.id.imgBtnForward:
                    if (mWebview.canGoForward()) {
                        mWebview.goForward();
                    }
                    break;
                default:
                    break;
            }
        }
    };

@Override
    public void onBackPressed() {

        // The back key steps back through web history first and leaves the activity only when
        // there is nothing left to go back to.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_webview);
    	
    	progressBar = (ProgressBar) findViewById(R.id.progressBar);
    	
    	mWebview = (ObservableWebView) findViewById(R.id.webview);
    	
    	imgBtnClose = (ImageView) findViewById(R.id.imgBtnClose);
        imgBtnBack = (ImageView) findViewById(R.id.imgBtnBack);
        imgBtnForward = (ImageView) findViewById(R.id.imgBtnForward);
        layoutBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);

        imgBtnClose.setOnClickListener(onClickListener);
        imgBtnBack.setOnClickListener(onClickListener);
        imgBtnForward.setOnClickListener(onClickListener);
        
        // The animations are loaded before the scroll listener is attached, so scroll callbacks
        // never meet a null animation.
        initAnim();
        
    	String url = getIntent().getStringExtra(MZConstant.URL);
    	MZNetworkUtils networkUtils = new MZNetworkUtils();
    	// These headers go only with the first loadUrl request; later navigation inside the page
    	// does not carry them.
    	HashMap<String, String> header = networkUtils.getAesHeader(this);
    	mWebview.getSettings().setJavaScriptEnabled(true);

    	// The client is set before loading, so the first page already shows and hides the progress
    	// bar.
    	mWebview.setWebViewClient(new MZWebViewClient());
    	mWebview.setWebChromeClient(new WebChromeClient()); 
    	
    	mWebview.setOnScrollChangeListener(onScrollChangeListener);
    	
    	mWebview.loadUrl(url, header);

        Tracker t = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory(MZConstant.EVENT_CATEGORY_Common)
                .setAction(MZConstant.EVENT_ACTION_Com_page)
                .setLabel(MZConstant.EVENT_LABEL_Com_WebView)
                .build());

        // The same application tracker is fetched again to set the screen name before the screen
        // view is sent.
        t = ((ApplicationController) getApplication()).getTracker(ApplicationController.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("WebViewActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    protected void showLoadingDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void dismissLoadingDialog() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    private class MZWebViewClient extends WebViewClient {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		if (checkURL(url)) {
    			return true;
    		}
    		return super.shouldOverrideUrlLoading(view, url);
        }
    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
            showLoadingDialog();
    	}
         
    	@Override
        public void onPageFinished(WebView view, final String url) {
            dismissLoadingDialog();
        }
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
            dismissLoadingDialog();
		}
    }
    
    /**
     * Checked in order by checkURL, and the first prefix match wins; a URL such as mailto:x
     * matches the mailto entry and goes to the device's handler for that scheme.
     */
    String[] CHECK_URLS = new String[] { "market://",
			           			 		 "https://play.google.com",
			           			 		 "tstore",
			           			 		 "http://m.tstore.co.kr",
			           			 		 "mailto:",
			           			 		 "kakaolink:",
			           			 		 "intent:kakaolink:",
	};
    
    /**
     * The first matching prefix opens the URL with ACTION_VIEW. "intent:kakaolink:x" is rewritten
     * to "kakaolink:x" first. If no app handles the URI, nothing is opened.
     */
    private boolean checkURL(String url) {
		boolean result = false;
		if(url != null) {
			for(int i=0; i < CHECK_URLS.length; i++) {
				if(url.startsWith(CHECK_URLS[i])) {
					// result turns true as soon as a prefix matches, even when startActivity finds
					// no app, so a matched URL never loads in the page.
					result = true;
					String link_url = url;
					if(CHECK_URLS[i].startsWith("intent:kakaolink:")) {
						link_url = link_url.replace("intent:kakaolink:", "kakaolink:");
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// no app handles the link
					}
					break;
				}
			}
		}
		return result;
	}

    /**
     * Scroll direction drives the bar: up shows it and down hides it, each through showBottomBar's
     * queue.
     */
    private ObservableWebView.OnScrollChangeListener onScrollChangeListener = new ObservableWebView.OnScrollChangeListener() {
        @Override
        public void onScrollUp() {
            showBottomBar(true);
        }

        @Override
        public void onScrollDown() {
            showBottomBar(false);
        }
    };

    /**
     * nextAnim and curAnim hold MZConstant.NEXT_ANIM_SHOW, NEXT_ANIM_HIDE, or NEXT_ANIM_NULL when
     * nothing is pending.
     */
    private Animation anim_up;
    private Animation anim_down;
    private int nextAnim = MZConstant.NEXT_ANIM_NULL;
    private int curAnim = MZConstant.NEXT_ANIM_NULL;
    /**
     * True from the moment showBottomBar starts a slide until that slide's listener reaches
     * onAnimationEnd.
     */
    private boolean isBannerAni = false;

    private Animation.AnimationListener btnUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        // When a show slide ends, a queued hide is replayed; a queued show can't be pending here,
        // because showBottomBar drops a request equal to curAnim.
        @Override
        public void onAnimationEnd(Animation animation) {
            isBannerAni = false;
            if (nextAnim == MZConstant.NEXT_ANIM_HIDE) {
                showBottomBar(false);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private Animation.AnimationListener btnDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isBannerAni = false;
            if (nextAnim == MZConstant.NEXT_ANIM_SHOW) {
                Log.d("MZIconix", "nextAnim = SHOW");
                showBottomBar(true);
            }
            nextAnim = MZConstant.NEXT_ANIM_NULL;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void initAnim() {
        anim_up = AnimationUtils.loadAnimation(this, R.anim.appear_from_bottom_1sec);
        // Fill-after keeps the bar at the slide's end position, so after anim_down it stays off
        // screen even though its visibility is unchanged; fill-before applies the start position
        // from the first frame.
        anim_up.setFillAfter(true);
        anim_up.setFillBefore(true);
        anim_up.setAnimationListener(btnUpListener);

        anim_down = AnimationUtils.loadAnimation(this, R.anim.disappear_to_bottom_1sec);
        anim_down.setFillAfter(true);
        anim_down.setFillBefore(true);
        anim_down.setAnimationListener(btnDownListener);
    }

    /**
     * Starts a slide at once when none is running, or else queues the request as nextAnim. For
     * example, while the show slide runs, a hide request sets nextAnim to HIDE and btnUpListener
     * replays it at the end, but a second show request equals curAnim and is dropped. When no
     * slide is running, a request in the current direction restarts that same slide.
     */
    private void showBottomBar(boolean show) {
        try {
            Log.d("MZIconix", "showButton(" + show + ")");
            Log.d("MZIconix", "isBannerAni=" + isBannerAni);

            // Any earlier queued request is discarded, so only the latest request made during a
            // slide is kept.
            nextAnim = MZConstant.NEXT_ANIM_NULL;
            if (isBannerAni) {
                // queue the requested direction to run once the current animation ends
                nextAnim = show ? MZConstant.NEXT_ANIM_SHOW : MZConstant.NEXT_ANIM_HIDE;

                if (nextAnim == curAnim) {
                    nextAnim = MZConstant.NEXT_ANIM_NULL;
                }
                Log.d("AnimStack", "cur=" + curAnim + " next=" + nextAnim);
            } else {
                Log.d("AnimStack", "cur=" + curAnim + " next=" + nextAnim);

                if (show) {
                    isBannerAni = true;
                    curAnim = MZConstant.NEXT_ANIM_SHOW;
                    layoutBottomBar.startAnimation(anim_up);
                } else {
                    isBannerAni = true;
                    curAnim = MZConstant.NEXT_ANIM_HIDE;
                    layoutBottomBar.startAnimation(anim_down);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
