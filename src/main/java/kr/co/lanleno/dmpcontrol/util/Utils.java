/*
 * Static helpers for the ad views: a close button built from a stream, slide-in animations, an
 * image or page shown in a WebView, a cached image download into an ImageView, and two ways of
 * starting LGUDMPActivity. downloadImage asks CacheManager first and goes to the network only on a
 * miss, writing the body to the cache path before decoding it from there. The fullscreen
 * executeActivity copies the view and listener held in ExtraObj into LGUDMPActivity's static
 * setters before starting it, because neither travels in the Intent.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.PhoneManager;
import kr.co.lanleno.dmpcontrol.main.adContent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Utils {

    public static final String VERSION = "2.2.0";
    public static final int CLOSE_ALPHA_NORMAL = 100;
    public static final int CLOSE_ALPHA_PRESS = 180;
    public static final int ICON_ALPHA_NORMAL = 255;
    public static final int ICON_ALPHA_PRESS = 180;
    public static final long ANI_DURATION_SHORT = 500;
    public static final long ANI_DURATION_LONG = 700;

    public static final boolean GOOGLE_MEDIATION = true;

    public static final int MESSAGE_AD_STATE = 100;
    public static final int MSG_SCHEDULE_TIMER = 101;
    public static final int MSG_CLOSE_ID = 102;
    public static int IO_BUFFER_SIZE = 4096;
    /**
     * Private and not final; outside code reads them only through getImageWidth and
     * getImageHeight.
     */
    private static float IMAGE_WIDTH = 320;
    private static float IMAGE_HEIGHT = 36;

    private static final String TAG = "Utils";
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 10000;

    public static float getImageWidth() {
        return IMAGE_WIDTH;
    }

    public static float getImageHeight() {
        return IMAGE_HEIGHT;
    }

    public static String CLOSE_IMAGE = "res/drawable-hdpi/lpudmp_res_btn_close.png";

    /**
     * Returns null when is is null, so callers must check before adding the button to a layout;
     * otherwise it decodes the stream and wraps the bitmap in an ImageView built from v's context
     * with 10 px padding on every side. The stream is not closed here.
     */
    public static ImageView addCloseBtn(View v, InputStream is) {
        ImageView btnClose;
        if (is == null) {
            btnClose = null;
        } else {
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            btnClose = new ImageView(v.getContext());
            btnClose.setImageBitmap(bitmap);
            btnClose.setPadding(10, 10, 10, 10);
        }

        return btnClose;
    }

    //애니메이션 타입
    public static Animation getAnimationBottom2Top() {
        // A from-Y of 1.0 relative to self starts the view one full height below its place and
        // moves it up to 0; fill-after keeps it there once the 500 ms run ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(ANI_DURATION_SHORT);
        animation.setFillAfter(true);
        return animation;
    }
    public static Animation getAnimationTop2Bottom() {
        // Mirror of the one above: starts one height above (-1.0) and slides down into place.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(ANI_DURATION_SHORT);
        animation.setFillAfter(true);
        return animation;
    }

    public static String convertPlayTime(int nPlayTime)
    {
    	// Integer division truncates, so 2999 gives "2" and 999 gives "0".
    	return nPlayTime/1000 + "";
    }

    /**
     * Only URLs ending in .jpg, .JPG, .png or .PNG are wrapped in a page that centers the image at
     * full width; a mixed-case ending such as .Jpg, or any other URL, is loaded directly. It
     * returns true in every case, without waiting for the page to load.
     */
    public static boolean downloadExpandHtml(WebView webview, String htmlUrl) {

    	if(htmlUrl.endsWith(".jpg") || htmlUrl.endsWith(".JPG") || htmlUrl.endsWith(".png") || htmlUrl.endsWith(".PNG")) {
    		// The URL is HTML-escaped before it goes into the src attribute, so quotes or
    		// ampersands in it cannot break the markup.
    		String strData = "<html>"+
    						"<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"+
    						"<style type=\"text/css\">body{margin:0;padding:0;}</style></head>"+
    						"<body align=\"center\">"+
    						"<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"+
    						"<tr><td valign=\"middle\" align=\"center\">"+
    						"<img src=\"" + TextUtils.htmlEncode(htmlUrl) + "\" width=\"100%\"/></td></tr></body></html>";
    		
    		// Passing the image URL as base URL makes relative references in the page resolve
    		// against it.
    		webview.loadDataWithBaseURL(htmlUrl, strData, "text/html", "utf-8", null);
            PhoneManager.Debug(TAG, "loadDataWithBaseURL");
    	} else {
    		webview.loadUrl(htmlUrl);
    	}    	
    	
        return true;
    }

    /**
     * Fills viewSize with the image's pixel size and sets the bitmap on iv. Returns false if the
     * request cannot be built, the status is not 200, the transfer throws, or the file at cacheUri
     * cannot be decoded. A 200 reply with no entity writes nothing, so the result then depends on
     * whatever file is already at that path.
     */
    public static boolean downloadImage(ImageView iv, ViewSize viewSize, String sUrl) {
        CacheManager cm = CacheManager.getInstance(iv.getContext().getApplicationContext());
        String cacheUri = cm.getUri(sUrl);

        HttpGet getRequest;

        if (!cm.isExist(sUrl)) {
            try {
                // HttpGet throws on a malformed URL; catching it here turns that into a false
                // return instead of a crash.
                getRequest = new HttpGet(sUrl);
            } catch (Exception e) {
                PhoneManager.Error(TAG, "image download Error: " + sUrl, e);
                return false;
            }
            // Connect and read timeouts of 10 seconds each stop a stalled server from holding the
            // calling thread without limit.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

            HttpClient client = new DefaultHttpClient(httpParameters);

            try {
                HttpResponse response = client.execute(getRequest);
                final int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != HttpStatus.SC_OK) {
                    PhoneManager.Debug(TAG, String.format("download error [%d]: %s", statusCode, sUrl));
                    return false;
                }
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    // The body is copied to the cache path in 4096-byte chunks, and the finally
                    // block closes both streams even when a read or write fails.
                    final OutputStream output = new FileOutputStream(cacheUri);
                    try {
                        final byte[] data = new byte[IO_BUFFER_SIZE];
                        int read;
                        while ((read = inputStream.read(data)) != -1) {
                            output.write(data, 0, read);
                        }
                        output.flush();
                    } finally {
                        output.close();
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            } catch (Exception e) {
                PhoneManager.Error(TAG, "image download Error", e);
                return false;
            }

        } else {
            PhoneManager.Debug(TAG, "image path (isExist) : " + cacheUri);
        }

        BitmapFactory.Options optfalse = new BitmapFactory.Options();
        // A bounds-only decode reads width and height into viewSize without allocating pixels; if
        // the file is not a decodable image, both come back as -1.
        optfalse.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheUri, optfalse);
        viewSize.width = optfalse.outWidth;
        viewSize.height = optfalse.outHeight;
        Bitmap bitmap = null;
        try {
            // Second, full decode; a null result returns false and leaves iv unchanged.
            bitmap = BitmapFactory.decodeFile(cacheUri);
        } catch (Exception e) {
            PhoneManager.Debug(TAG, e.toString());
        }

        if (bitmap == null) {
            return false;
        } else {
            iv.setImageBitmap(bitmap);
            return true;
        }
    }
    
    public static void executeActivity(Context context, adContent item, int nLandingType)
    {
    	Intent intent = new Intent();
		
		// Starts LGUDMPActivity by class name in the caller's own package with the ad item as an
		// extra; FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context, and setFlags
		// replaces any earlier flags before NO_ANIMATION is added.
		intent.setClassName(context.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("item", item);
		intent.putExtra(LGUDMPActivity.LANDING_TYPE, nLandingType);
		context.startActivity(intent);
    }
    
    public static void executeActivity(Activity activity, int requestCode, 
    		int nLandingType,
			String slotId,
			boolean bHouseAd,
			String sURL,
			ExtraObj extraObj)
    {
    	// The listener's onOpenAd fires before the activity is started. The result returns to
    	// activity's onActivityResult under requestCode. extraObj must not be null, since it is
    	// dereferenced at once.
    	if (extraObj.getFullscreenAdListener() != null)
    		extraObj.getFullscreenAdListener().onOpenAd(extraObj.getFullscreenAdView());
    	
    	LGUDMPActivity.setFullscreenAdListener(extraObj.getFullscreenAdListener());
		LGUDMPActivity.setFullscreenAdView(extraObj.getFullscreenAdView());
		
		Intent intent = new Intent();
		
		intent.setClassName(activity.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
		intent.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		
		intent.putExtra(LGUDMPActivity.LANDING_TYPE, nLandingType);
		intent.putExtra("slotid", slotId);
		intent.putExtra("housead", bHouseAd);
		intent.putExtra("url", sURL);
		
		activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Scales dp by screen density and truncates: 10 dp at density 1.5 gives 15, and 1 dp at 1.5
     * gives 1.
     */
    public static int PixelFromDP(Context context, float DP) {
	    Resources r = context.getResources();
	    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	            DP, r.getDisplayMetrics());
	    return (int)px; 
    }
}
