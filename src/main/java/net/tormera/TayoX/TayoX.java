/*
 * Hosts the Cocos2d-x game view and wires ads, analytics, Facebook photo sharing, push
 * registration and an intro banner popup around it. The static methods forward calls to the
 * TayoXUtil instance, and each does nothing, or returns a fixed value, while that instance is
 * null. onCreate calls initMzGcm, which either starts the registration service or fetches the
 * intro banners. When registration completes, gcmReceiver sends the token to the server, saves it
 * and then fetches the banners. The banner popup runs only if the banner request has finished
 * (introEnd) and the intro video has finished (introVideoStart) when introRunnable fires, 2
 * seconds after the first video-finish callback.
 */
package net.tormera.TayoX;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mapps.android.view.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.tormera.TayoX.common.MZLandingUtils;
import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.gcm.MZRegistrationIntentService;
import net.tormera.TayoX.item.ItemIntroBanner;
import net.tormera.TayoX.network.MZNetworkUtils;
import net.tormera.TayoX.network.OnNetworkCallback;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TayoX extends Cocos2dxActivity  {

	private Handler mHandler;

	static {
		// The three native libraries load when the class is first initialized, before any activity
		// instance exists, in this order: cocos2d, cocosdenshion, game.
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game");
	}
	
	/**
	 * Guards the double-press exit: the first back press sets it, and finishRunnable clears it 3
	 * seconds later.
	 */
	private boolean isFinish = false;
	private SurfaceHolder surfaceHolder;

	/**
	 * Static so the static showAd and hideAd can reach it without an activity reference; each
	 * onCreate overwrites it with the newest activity's view.
	 */
	private static AdView adView;
	/**
	 * Set in onCreate; every static bridge method below checks it for null before using it.
	 */
	private static TayoXUtil utilInstance = null;
	private CallbackManager callbackManager;

	/**
	 * Registered in onCreate for screen-off only. It pauses the GL view and finishes the activity,
	 * and onDestroy then ends the whole process.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("TayoX", "screen off");
				mGLView.onPause();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("YJ", "onCreate");
		
		// Paired with the reset to false in onDestroy.
		ApplicationController.appRunning = true;

		mHandler = new Handler();
		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);
		setContentView(R.layout.game_demo);

		Tracker t = ((ApplicationController) getApplication()).getTracker(
				ApplicationController.TrackerName.APP_TRACKER);
		t.setScreenName("MainActivity");
		t.send(new HitBuilders.AppViewBuilder().build());

		FacebookSdk.sdkInitialize(getApplicationContext());

		// The ad service starts here and again in every onResume, and stops in onPause and hideAd.
		adView = (AdView) findViewById(R.id.adview);
		adView.isAnimateImageBanner(false);

		adView.StartService();

		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);

		mGLView.setTextField((EditText) findViewById(R.id.textField));

		utilInstance = TayoXUtil.getInstance(this);
		utilInstance.setIntroVideoCallback(introVideoCallback);

		 // Posting defers the size read until after layout; calling getHeight directly in onCreate
		 // would give 0 because the view is not yet measured.
		 mGLView.post(new Runnable() {

						@Override
						public void run() {
							screenHeight = mGLView.getHeight();
							screenWidth = mGLView.getWidth();
						}

					});
		
		// Both popup gates start false on each creation; introRunnable needs both true when it
		// runs.
		introEnd = false;
		introVideoStart = false;
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		// Builds gcmReceiver before any registration can finish; it is registered with
		// LocalBroadcastManager only in onResume, which runs after onCreate.
		initMzGcm();
		Log.d("YJ", "onCreate CheckNoti");
		
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// checkNotification reads getIntent(), so the new intent must be stored first or the old
		// launch extras would be checked again.
		setIntent(intent);
		Log.d("YJ", "onNewIntent");
		checkNoti = checkNotification();
	}

	private boolean checkNoti = false;
	/**
	 * Handles a push id only if it is non-empty and differs, ignoring case, from
	 * lastNotificationId. The same intent checked twice, at video start and again after a new
	 * intent, therefore records one click. Link type "0" records the click only. Any other value,
	 * null included, goes to MZLandingUtils and returns true. An exception before that call is
	 * printed and the method returns false.
	 */
	private boolean checkNotification()
	{
		boolean noti_flag = false;
		Log.i("push" ,"check notification");
		try
		{
			String pushid = getIntent().getStringExtra(MZConstant.kPUSHID);
			if(pushid != null && pushid.length() > 0 && !pushid.equalsIgnoreCase(lastNotificationId)) {
				lastNotificationId = pushid;
				MZNetworkUtils m_net = new MZNetworkUtils();
				m_net.requestPushClick(getApplicationContext(), pushid);

				String link_type = getIntent().getStringExtra(MZConstant.kLINK_TYPE);
				String lnkInfo = getIntent().getStringExtra(MZConstant.kLNKINFO);
				Log.d("push", "COVER pushid=" + pushid + " link_type=" + link_type + " lnkInfo=" + lnkInfo);

				if ("0".equalsIgnoreCase(link_type)) {
					// 랜딩타입이 0 이면 노티처리만 하고 팝업을 띄우지 않는다.
				} else {

					MZLandingUtils lu = new MZLandingUtils();
					lu.startPushAction(this, link_type, lnkInfo, pushid);
					noti_flag = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return noti_flag;
	}

	/**
	 * Returns early when the value stored under today's key equals today's value, ignoring case.
	 * Otherwise it opens IntroPopupActivity with one banner chosen at random. With 3 banners,
	 * nextInt(3) gives 0, 1 or 2. An empty list opens nothing, and the result is false on every
	 * path.
	 */
	private boolean checkIntroPopup() {
		MZPreferenceUtils mPref = new MZPreferenceUtils(this);
		String today = mPref.getIntroPopupTodayValue();
		String todaykey = mPref.getIntroPopupTodayKey();
		String pref_today = mPref.getString(todaykey);
		boolean todayDismiss = today.equalsIgnoreCase(pref_today);

		if(todayDismiss)
			return false;


        if (listOfBanners != null && listOfBanners.size() > 0) {
            Random m_rand = new Random();
            int random_int = m_rand.nextInt(listOfBanners.size());
            ItemIntroBanner mItem = listOfBanners.get(random_int);

            Intent intent = new Intent(this, IntroPopupActivity.class);
            intent.putExtra("id", mItem.id);
            intent.putExtra(MZConstant.IMAGE, mItem.image);
			intent.putExtra("button_name", mItem.button_name);
            intent.putExtra(MZConstant.LANDING_TYPE, mItem.landing_type);
            intent.putExtra(MZConstant.LANDING_VALUE, mItem.landing_value);

            this.startActivity(intent);
        }

		return false;
	}

	/**
	 * Starts as a single space, so on the first check any non-empty push id other than a single
	 * space counts as new.
	 */
	private String lastNotificationId = " ";

	@Override
	public void onBackPressed()
	{
		Log.d("YJ","onBackPressed");
		// The first press only shows a toast and arms the 3-second window; a second press inside
		// that window falls through to the normal back handling.
		if(isFinish != true)
		{
			Toast.makeText(this, getResources().getString(R.string.finish_title), Toast.LENGTH_LONG).show();
			isFinish = true;
			finishHandler.postDelayed(finishRunnable, 3000);
		}else
			super.onBackPressed();
	}

	Handler finishHandler = new Handler();
	Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			isFinish = false;
		}
	};
    /**
     * Replaced with a fresh list each time the banner request succeeds with an OK message.
     */
    private ArrayList<ItemIntroBanner> listOfBanners = new ArrayList<ItemIntroBanner>();

	private boolean todayDismiss = false;
	private boolean show_popup = false;

    public static void setLanguage(String string) {
		if (utilInstance != null) {
			utilInstance.setLanguage(string);
		}
	}

	/**
	 * With no util instance, returns the literal "kr" whatever key was asked for.
	 */
	public static String localizedString(String string) {
		if (utilInstance != null) {
			return utilInstance.localizedString(string);
		} else {
			return "kr";
		}
	}

	public static void showAd(boolean isMain) {
		if (adView != null) {
			adView.StartService();
		}
		if (utilInstance != null) {
			utilInstance.showAd(isMain);
		}
	}

	public static void hideAd(boolean isMain) {
		if (adView != null) {
			adView.StopService();
		}
		if (utilInstance != null) {
			utilInstance.hideAd(isMain);
		}
	}

	/**
	 * Returns an empty string when there is no util instance.
	 */
	public static String getGalleryPath() {
		if (utilInstance != null) {
			return utilInstance.getGalleryPath();
		}
		return "";
	}

	public static void publishFeed(String path, int from) {
		if (utilInstance != null) {
			utilInstance.publishFeed(path, from);
		}
	}

	public static void showPaintEraseAlert() {
		if (utilInstance != null) {
			utilInstance.showPaintEraseAlert();
		}
	}

	public static void playMovie(int index) {
		if (utilInstance != null) {
			utilInstance.playMovie(index);
		}
	}

	public static void fbLogOut() {
		if (utilInstance != null) {
			utilInstance.fbLogOut();
		}
	}

	public static void finishGame() {
		if (utilInstance != null) {
			utilInstance.finishGame();
		}
	}

	public static void openHomePage() {
		if (utilInstance != null) {
			utilInstance.openHomePage();
		}
	}

	public static void openMailLink() {
		if (utilInstance != null) {
			utilInstance.openMailLink();
		}
	}

	/**
	 * Called from onDestroy; it only forwards to TayoXUtil.clearInstance and does not change the
	 * field here.
	 */
	public static void clearinstance() {
		if (TayoX.utilInstance != null) {
			TayoXUtil.clearInstance();
		}
	}

	public static void showMsgBox(final String msg) {
		if (utilInstance != null) {
			utilInstance.showMsgBox(msg);
		}
	}

	@Override
	protected void onPause() {
		Log.d("YJ","onPause");
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
		if (adView != null) {
			adView.StopService();
		}
		// Paired with the registration in onResume, so registration-complete broadcasts reach this
		// activity only while it is resumed.
		if (gcmReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(gcmReceiver);
		}
	}

	@Override
	protected void onResume() {
		Log.d("YJ","onResume");
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
		if (adView != null) {
			adView.StartService();
		}
		// gcmReceiver is built during onCreate, which always runs before the first onResume.
		LocalBroadcastManager.getInstance(this).registerReceiver(gcmReceiver, new IntentFilter(MZConstant.REGISTRATION_COMPLETE));
	}

	private Cocos2dxGLSurfaceView mGLView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("YJ","onDestroy");

		ApplicationController.appRunning = false;
		clearinstance();

		// Kills the process after cleanup, so static state such as adView and utilInstance does
		// not carry into the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Posts to mHandler, which was created on the main thread in onCreate, so the toast shows on
	 * that thread whichever thread calls this.
	 */
	public void setMsg(final String msg){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TayoX.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Each call makes a new callbackManager and starts a login with two read permissions. On
	 * success it asks the Graph API for profile fields. A response without an error leads to
	 * postImage with the same path and source; a login error or a Graph error shows a toast.
	 */
	public void FaceBookLogin(final String path, final int from){
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult result) {
				GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject user, GraphResponse response) {
						if (response.getError() != null) {
							setMsg("FaceBook Server Error");
						} else {
							Log.i("TAG", "user: " + user.toString());
							setResult(RESULT_OK);
							postImage(path, from);
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email,gender,birthday");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				Log.e("test", "Error: " + error);
				setMsg("FaceBook Server Error");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the login activity's result to the Facebook SDK so the callback registered in
		// FaceBookLogin fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}


	public void publishFeeds(String path, int from)
	{
		FaceBookLogin(path, from);
	}

	public void fbLogOuts()
	{
		setMsg("Log out FaceBook");
		disconnectFromFacebook();
	}

	/**
	 * A from value of 0 picks the paint caption; any other value picks the license caption. If the
	 * file cannot be decoded, the bitmap is null and nothing is shared. The dialog opens only when
	 * the SDK reports that photo content can be shown.
	 */
	public void postImage(String path, int from) {
		String feedComments = "";
 		if(from == 0) feedComments = localizedString("facebook_paint_message");
 		else		  feedComments = localizedString("facebook_license_message");

		Bitmap image = BitmapFactory.decodeFile(path);
		if (image != null) {
			SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.setCaption(feedComments)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();
			ShareDialog dialog = new ShareDialog(this);
			if (ShareDialog.canShow(SharePhotoContent.class)) {
				dialog.show(content);
			} else {
				// handle a failure to show
				Log.d("Activity", "you cannot share photos :(");
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		Log.d("YJ","onStop");
		super.onStop();

		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}



	// 페북 Logout
	public void disconnectFromFacebook() {
		// With no current token there are no granted permissions to revoke.
		if (AccessToken.getCurrentAccessToken() == null) {
			return;
		}
		// A DELETE on /me/permissions revokes the app's grants. The local logout runs in the
		// callback whatever the response holds.
		new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				LoginManager.getInstance().logOut();
			}
		}).executeAsync();
	}

	private void initMzGcm() {
		registBroadcastReceiver();
		registMzGcm();
	}

	private BroadcastReceiver gcmReceiver = null;
	/**
	 * With no saved token, the registration service is started; its REGISTRATION_COMPLETE
	 * broadcast reaches gcmReceiver, which calls sendDeviceId. With a saved token, it skips
	 * straight to loading the intro banners.
	 */
	private void registMzGcm() {
		MZPreferenceUtils mPref = new MZPreferenceUtils(getApplicationContext());
		String token = mPref.getString(MZConstant.TOKEN);
		if (token == null || token.length() == 0) {
			Intent intent = new Intent(this, MZRegistrationIntentService.class);
			startService(intent);
		} else {
			initIntro();
		}
	}
	
	public void registBroadcastReceiver(){
		gcmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(MZConstant.REGISTRATION_COMPLETE)) {
					String token = intent.getStringExtra(MZConstant.TOKEN);
					Log.d("MZIconix", "token=" + token);
					sendDeviceId(token);
				}
			}
		};
	}
	
	/**
	 * The token is saved only after the server accepts it, so a failed send leaves no token and
	 * registration runs again on the next launch. On failure, OK finishes the activity and Retry
	 * sends the same token again.
	 */
	private void sendDeviceId(final String token){
		MZNetworkUtils m_net = new MZNetworkUtils();
		m_net.requestRegisterDeviceId(this, token, new OnNetworkCallback() {
			@Override
			public void onSuccess(JSONObject obj) {
				MZPreferenceUtils mPref = new MZPreferenceUtils(getApplicationContext());
				mPref.setString(MZConstant.TOKEN, token);
				initIntro();
			}

			@Override
			public void onFail(String msg) {
				String network_err = TayoX.this.getResources().getString(R.string.network_error);
				String dialog_ok = TayoX.this.getResources().getString(R.string.dialog_ok);
				String dialog_retry = TayoX.this.getResources().getString(R.string.dialog_retry);
				
				new AlertDialog.Builder(TayoX.this)
                .setMessage(network_err)
                .setNegativeButton(dialog_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  TayoX.this.finish();
                  }
                })
                .setPositiveButton(dialog_retry, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface arg0, int arg1) {
                         sendDeviceId(token);
                   }
                })
                .show();
				
			}
		});
	}


	/**
	 * On an OK message it rebuilds listOfBanners from the intros array; the title is read and
	 * dropped. A missing key throws JSONException, and banners parsed before it stay in the new
	 * list. introEnd becomes true on failure, on a parse error or after parsing, but it stays
	 * false when the message is not OK.
	 */
	private void initIntro() {
        MZNetworkUtils m_util = new MZNetworkUtils();
        m_util.requestIntroBannerList(this, new OnNetworkCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    String msg = obj.getString(MZConstant.kMSG);
                    if (MZConstant.OK.equalsIgnoreCase(msg))
                    {
                        JSONArray intros = obj.getJSONArray(MZConstant.kINTROS);
                        if(intros == null){
                            introEnd = true;
                            return;
                        }
                        listOfBanners = new ArrayList<ItemIntroBanner>();
                        for(int i = 0; i < intros.length(); i++){
                            JSONObject mObje = intros.getJSONObject(i);

                            String id = mObje.getString(MZConstant.INTRO_ID);
                            mObje.getString(MZConstant.TITLE);
                            String image = mObje.getString(MZConstant.IMAGE);
                            String button = mObje.getString(MZConstant.BUTTON);
                            int landing_type = mObje.getInt(MZConstant.LANDING_TYPE);
                            String landing_value = mObje.getString(MZConstant.LANDING_VALUE);

                            ItemIntroBanner mItem = new ItemIntroBanner();
                            mItem.init(id, image, button, landing_type, landing_value);
                            listOfBanners.add(mItem);
                        }
                        if(listOfBanners != null && listOfBanners.size() > 0) show_popup = true;
                        introEnd = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    introEnd = true;
                }
            }

            @Override
            public void onFail(String msg) {
                introEnd = true;
            }
        });
    }

	private boolean introEnd = false;
	private boolean introVideoStart = false;
	private Handler introHandler = new Handler();
	/**
	 * Posted only once per activity, so the popup appears only if the banner request finished
	 * within 2 seconds of the video ending.
	 */
	private Runnable introRunnable = new Runnable() {
		@Override
		public void run() {
			if(introEnd && introVideoStart)
				checkIntroPopup();
		}
	};

	private TayoXUtil.IntroVideoCallback introVideoCallback = new TayoXUtil.IntroVideoCallback() {
		@Override
		public void onStartVideo() {
			Log.d("push", "onStartVideo");

			// Checks the launch intent's push extras as the intro video starts.
			checkNoti = checkNotification();
		}

		@Override
		public void onFinishVideo() {
			// Only the first finish callback schedules introRunnable; later calls return at once.
			if (introVideoStart)
				return;
			introVideoStart = true;
			introHandler.postDelayed(introRunnable, 2000);
		}
	};

}
