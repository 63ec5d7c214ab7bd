/*
 * Bridges the game's native side and the Android activity that hosts it. A single shared instance,
 * bound to the TayoX activity it is first built with, slides an ad container in and out, and
 * switches the screen between a video view and the Cocos2d-x GL view. It also opens dialogs,
 * toasts, browser and send intents, and creates image files under the Pictures folder. Screen work
 * is posted to the UI thread with runOnUiThread or the Handler, while calls into native code are
 * queued on the GL thread with glView.queueEvent. Video runs through playMovie, then gotoGame when
 * the video ends or is skipped, and IntroVideoCallback is told at both ends.
 */
package net.tormera.TayoX;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TayoXUtil {

	/**
	 * Common tag for logcat
	 */
	private static final String TAG = "TayoX";

	public static boolean _OLDFACEBOOKPOST_ = true;

	/**
	 * Shared instance returned by getInstance; clearInstance drops it, so the next getInstance
	 * call builds a new one.
	 */
	protected static TayoXUtil mtsInstance;
	
	/**
	 * Set through setIntroVideoCallback; playMovie and gotoGame call it without a null check, so
	 * it must be set before a movie is played.
	 */
	private IntroVideoCallback callback;

	private Context mContext;
	private FrameLayout adView;
	private Handler mHandler;
	private ProgressDialog mSpinner;

	private Cocos2dxGLSurfaceView glView;

	/**
	 * mAdShown is set by showAd and cleared by hideAd, so hideAd animates only once per showAd;
	 * mTopAd carries the edge chosen by the last showAd into the UI-thread runnable.
	 */
	private boolean mAdShown;
	private boolean mTopAd;

	/** Base values to determine length */
	private int mBaseDensity = DisplayMetrics.DENSITY_MEDIUM; // MDPI
	/**
	 * Ad height in pixels at the base density; getSDKHeight scales it by the device density.
	 */
	private int mBaseHeight = 50; // MDPI

	/**
	 * Lazily builds the instance from the first non-null context; later calls ignore their
	 * context, and a null context before any instance exists returns null. The context must be the
	 * TayoX activity, because the constructor casts it.
	 */
	public static synchronized TayoXUtil getInstance(Context context) {
		if (mtsInstance == null && context != null) {
			mtsInstance = new TayoXUtil(context);
		}
		return mtsInstance;
	}

	protected static void clearInstance() {
		if (mtsInstance != null) {
			mtsInstance = null;
		}
	}

	/**
	 * Looks up the ad container and GL view by id, so the activity's content view must already be
	 * set; the no-argument Handler binds to the looper of the constructing thread, which is where
	 * showMsgBox posts.
	 */
	public TayoXUtil(Context context) {
		mContext = context;
		adView = (FrameLayout) ((TayoX) mContext).findViewById(R.id.ad);
		mHandler = new Handler();
		
		mSpinner = new ProgressDialog(mContext);
		mSpinner.setMessage(mContext.getString(R.string.progress_dialog_description));
		
		glView = (Cocos2dxGLSurfaceView) ((TayoX) mContext).findViewById(R.id.game_gl_surfaceview);
	}

	public Cocos2dxGLSurfaceView getGlView() {
		return glView;
	}
	
	
	/*
	 * Localization related nativeCallbacks
	 */
	
	public void setLanguage(String language) {
		Log.d("TayoX", "setLanguage");
		// Replaces both the JVM default locale and the resources configuration, so later getString
		// and localizedString calls resolve text for the new language.
		Locale locale = new Locale(language); 
    	Locale.setDefault(locale); 
    	Configuration config = new Configuration(); 
    	config.locale = locale; 
    	mContext.getResources().updateConfiguration(config, mContext.getResources().getDisplayMetrics());
	}
	
	public String localizedString(String name) {
		// Resolves a string resource by its name at runtime in the net.tormera.TayoX package;
		// getIdentifier gives 0 for an unknown name, and getString then throws a
		// resource-not-found exception.
		int id = mContext.getResources().getIdentifier(name, "string", "net.tormera.TayoX");
		return mContext.getString(id);
	}

	/**
	 * Slides the ad container up from below into a bottom position over 200 ms, always with bottom
	 * gravity whatever the last showAd chose.
	 */
	public void showAD_Splash() {
		Log.w("TayoX", "showAD_Splash");

		((TayoX) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, getSDKHeight(), Gravity.BOTTOM));

				// getHeight reports the size from the last layout pass, not the params set just
				// above, so the slide distance follows the previously measured height.
				int height = adView.getHeight();
				Animation animation = new TranslateAnimation(0.0f, 0.0f, height,
						0.0f);
				animation.setDuration(200);
				adView.startAnimation(animation);
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAD_Splash() {
		Log.w("TayoX", "hideAD_Splash");

		((TayoX) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				adView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, getSDKHeight(), Gravity.BOTTOM));

				int height = adView.getHeight();
				// Slides from the resting position down by the view's height; the listener makes
				// the view invisible only when the slide ends, so it stays visible while moving.
				Animation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
						height);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// nothing happened
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						// nothing happened
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						adView.setVisibility(View.INVISIBLE);
					}
				});
				animation.setDuration(200);
				adView.startAnimation(animation);

				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Stores the edge and shown state on the calling thread, then on the UI thread pins the
	 * container to that edge and slides it in from beyond it. For example, top=true starts the
	 * slide at -height.
	 */
	public void showAd(boolean top) {
		Log.w("TayoX", "showAd adview=" + adView.getId());
		mTopAd = top;
		mAdShown = true;

		((TayoX) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int gravity = mTopAd ? Gravity.TOP : Gravity.BOTTOM;
				adView.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, getSDKHeight(), gravity));
				int height = adView.getHeight();
				Animation animation;
				if (mTopAd)
					animation = new TranslateAnimation(0.0f, 0.0f, -height, 0.0f);
				else
					animation = new TranslateAnimation(0.0f, 0.0f, height, 0.0f);

				animation.setDuration(200);
				adView.startAnimation(animation);
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideAd(boolean top) {
		Log.i("TayoX", "hideAd adview=" + adView.getId());
		// Does nothing if no showAd has run since the last hide, so repeated hides don't replay
		// the slide.
		if (mAdShown) {
			mAdShown = false;
			((TayoX) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Slides out toward the given edge, up by -height for top or down by height
					// otherwise, and hides the view when the slide ends; the direction comes from
					// the caller's flag, not from mTopAd.
					int height = adView.getHeight();
					Animation animation;
					if (top)
						animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
								-height);
					else
						animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
								height);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// nothing happened
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							// nothing happened
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							adView.setVisibility(View.INVISIBLE);
						}
					});
					animation.setDuration(200);
					adView.startAnimation(animation);
				}
			});
		}
	}

	/**
	 * Finishes the hosting activity on the UI thread, so it can be called from any thread.
	 */
	public void finishGame() {
		((TayoX) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "finish");
				
				((TayoX) mContext).finish();
			}
		});
	}
	
	/**
	 * Builds the confirmation dialog on the UI thread with localized texts. Only the confirm
	 * button acts: it queues the native erase so that call runs on the GL thread rather than the
	 * UI thread.
	 */
	public void showPaintEraseAlert() {
		
		((TayoX) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(mContext)
					.setTitle(localizedString("drawing_erase_warning_title"))
					.setMessage(localizedString("drawing_erase_warning_message_name"))
					.setNeutralButton(localizedString("drawing_erase_warning_cancel"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel
						}
					})
					.setNegativeButton(localizedString("drawing_erase_warning_confirm"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirm. Erase All Graffiti
							glView.queueEvent(new Runnable() {
								@Override
								public void run() {
									nativePaintEraseCallBack();
								}
							});
						}
					})
					.show();
			}
		});
		
	}


	public void showMsgBox(final String msg) {

		// Posts to the Handler made in the constructor, so the toast is shown on that thread's
		// looper, centered on screen.
		mHandler.post(new Runnable() {
			public void run() {

				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});

	}

	/**
	 * Creates an empty JPEG file in Pictures/TayoX on external storage and returns its absolute
	 * path, or an empty string when the file can't be created. The name is the current time in
	 * milliseconds plus .jpg, and an existing file with that name is reused.
	 */
	public String getGalleryPath() {
		String galleryPath = "";
		String directoryPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "TayoX";

		if (null == directoryPath || 0 == directoryPath.length()) {
			return galleryPath;
		}

		File directory = new File(directoryPath);
		if (!directory.exists()) {
			// mkdirs also creates missing parent folders; the isDirectory check below decides
			// whether a file is made.
			directory.mkdirs();
		}

		long currentTimestamp = System.currentTimeMillis();
		if (0 == currentTimestamp) {
			return galleryPath;
		}
		String filename = String.valueOf(currentTimestamp);
		filename = filename + ".jpg";
		if (directory.isDirectory()) {
			File file = new File(directoryPath, filename);
			if (file != null && !file.exists()) {
				try {
					file.createNewFile();

					galleryPath = file.getAbsolutePath();
				} catch (IOException e) {
					e.printStackTrace();
					return galleryPath;
				}
			} else if (file != null && file.exists()) {
				galleryPath = file.getAbsolutePath();
			} else {
				return galleryPath;
			}
		}

		// Asks the media scanner to index the path so gallery apps can list it; the listener only
		// logs the resulting content URI.
		MediaScannerConnection.scanFile(mContext, new String[] { galleryPath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("ExternalStorage", "Scanned " + path + ":");
						Log.i("ExternalStorage", "-> uri=" + uri);
					}
				});

		Log.d("TayoXUtil:getGalleryP", "directory = " + directory.getAbsolutePath());
		Log.d("TayoXUtil:getGalleryP", "galleryPath = " + galleryPath);

		return galleryPath;
	}

	/**
	 * Changes view visibility directly, so it must run on the UI thread, as it does from the
	 * skip-button and completion listeners set in playMovie.
	 */
	public void gotoGame() {
		// UI를 동영상 형태에서 게임 형태로 변환한다.
		glView.setVisibility(View.VISIBLE);
		final CustomVideoView vv = (CustomVideoView) ((TayoX) mContext).findViewById(R.id.video);
		vv.setVisibility(View.INVISIBLE);
		
		Button skipBtn = (Button) ((TayoX) mContext).findViewById(R.id.SkipButton);
		skipBtn.setVisibility(View.INVISIBLE);
		
		// 네이티브 쪽에 동영상 종료를 알린다.
		glView.queueEvent(new Runnable() {
            @Override public void run() {
            	nativeMovieCallBack();
            	hideAD_Splash();
            }
        });
		
		// Runs right after queueing, so the queued native call may not have run yet.
		callback.onFinishVideo();
	}

	public void openHomePage() {
		// Opens the URL from the home_page_url resource in whatever app handles ACTION_VIEW.
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(mContext.getString(R.string.home_page_url)));
		mContext.startActivity(browse);
	}

	public void openMailLink() {
		// Prefills the address and body from string resources; ACTION_SEND lets the user pick any
		// app that accepts plain text.
		Intent mail = new Intent(android.content.Intent.ACTION_SEND);

		String[] aEmailList = {mContext.getString(R.string.mail_address)};

		mail.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		mail.putExtra(android.content.Intent.EXTRA_TEXT, mContext.getString(R.string.mail_body));
		mail.setType("text/plain");
		mContext.startActivity(mail);
	}

	/**
	 * Shows the splash ad, then on the UI thread hides the GL view and shows the video view and
	 * skip button. Playback of the raw resource chosen by movieType starts once the player is
	 * prepared. Skip stops playback, and both skip and normal completion lead to gotoGame.
	 */
	public void playMovie(final int movieType) {
		showAD_Splash();
		((TayoX) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onStartVideo();
				
				glView.setVisibility(View.GONE);
				final CustomVideoView vv = (CustomVideoView) ((TayoX) mContext).findViewById(R.id.video);
				vv.setVisibility(View.VISIBLE);
				
				
				Button skipBtn = (Button) ((TayoX) mContext).findViewById(R.id.SkipButton);
				skipBtn.setVisibility(View.VISIBLE);
				skipBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						vv.stopPlayback();
						gotoGame();
					}
				});
				
				vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp) {
						gotoGame();
					}
				});
				
				// Because this listener returns true, a playback error does not reach the
				// completion listener, so gotoGame is not called on error.
				vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		            @Override
		            public boolean onError(MediaPlayer player, int what, int extra) {
		                Log.d(TAG, "VideoView error : " + what + "extra : " + extra);

		                return true; // true if the method handled the error, false if it didn't. Returning false, or not having an OnErrorListener at all, will cause the OnCompletionListener to be called.
		            }
		        });
				
				vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						Log.d(TAG, "VideoView prepared");
						vv.start();
					}
				});
				
				int _id = 0;
				
				Log.d("YJ", "playMovie " + movieType );
				
				// Maps movieType 0 to 6 onto raw video resources; any other value leaves _id at 0,
				// which still goes into the path below.
				switch(movieType){
					case 0:
						_id = R.raw.tayo;
						break;
					case 1:
						_id = R.raw.tayo_en;
						break;
					case 2:
						_id =  R.raw.ed_gani;
					    break;
					case 3:
						_id =  R.raw.ed_rogi; 
					    break;
					case 4:
						_id =  R.raw.ed_tayo ;
					    break;
					case 5:
						_id =  R.raw.ed_lani; 
					    break;
					case 6:
						_id = R.raw.ending;
						break;
				}
				
				// Builds an android.resource URI from the package name and the numeric resource
				// id; for example, movieType 6 puts the id of R.raw.ending after the slash.
				vv.setVideoPath("android.resource://net.tormera.TayoX/" + _id);
				vv.requestFocus();
		    }
		});
		
	}
	
	/**
	 * Passes path and fbType unchanged to the hosting activity.
	 */
	public void publishFeed(String path, int fbType){
		((TayoX) mContext).publishFeeds(path, fbType);
	}
	
	public void fbLogOut(){
		((TayoX) mContext).fbLogOuts();		
		
	}
	
	/**
	 * Scales the base height by screen density over 160 dpi and truncates. At 320 dpi the rate is
	 * 2.0, giving 100 px; 240 dpi gives 75 px; 213 dpi gives 50 × 1.33125 = 66.56, which becomes
	 * 66.
	 */
	private int getSDKHeight() {
		int density = mContext.getResources().getDisplayMetrics().densityDpi;
		float rate = (float)density / mBaseDensity;
		float fcal = mBaseHeight * rate;
		
		return (int) fcal;
	}
	
	
	/*
	 * NativeCallbacks
	 */
	private native static void nativeMovieCallBack();
	/**
	 * Both native methods are called only inside glView.queueEvent, so they run on the GL thread.
	 */
	private native static void nativePaintEraseCallBack();
	
	
	
	/**
	 * Lets the host react to the screen switch: onStartVideo runs on the UI thread when playMovie
	 * takes over the screen, and onFinishVideo runs at the end of gotoGame.
	 */
	public interface IntroVideoCallback {
		void onStartVideo();
		void onFinishVideo();
		
	}
	
	public void setIntroVideoCallback(IntroVideoCallback callback) {
		this.callback = callback;
	}

}
