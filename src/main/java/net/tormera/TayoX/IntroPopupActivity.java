/*
 * Shows an intro banner popup whose image, button text and landing target arrive as Intent extras.
 * onCreate binds the views and sends all four clickable ones to one listener. It then builds the
 * banner item, logs a view to the server, and records an analytics event and a screen view.
 * Tapping the banner or the action button saves the "not today" choice, logs a click and opens the
 * landing target, while the close button only saves the choice and finishes.
 */
package net.tormera.TayoX;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.tormera.TayoX.common.MZLandingUtils;
import net.tormera.TayoX.common.MZPreferenceUtils;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.item.ItemIntroBanner;
import net.tormera.TayoX.network.MZNetworkUtils;
import net.tormera.TayoX.util.MZBitmapUtils;
import net.tormera.TayoX.util.MZDisplayUtils;

public class IntroPopupActivity extends Activity {

    private ImageView imgBtnClose = null;
    private ImageView imgBanner = null;
    private ImageView imgBtnCheck = null;
    private TextView tvTodayCheck = null;
    private TextView tvBtnAction = null;

    private ItemIntroBanner mItem = null;


    /**
     * Close, banner and action each write the checkbox state to preferences first, so the choice
     * is stored before finish or the landing action runs.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBtnClose:
                    setTodayDismiss(imgBtnCheck.isSelected());
                    finish();
                    break;
                case R.id.imgBanner:
                    setTodayDismiss(imgBtnCheck.isSelected());
                    doAction();
                    break;
                case R.id.imgBtnCheck:
                    // Toggling only flips the view's selected flag; nothing is written to
                    // preferences until one of the other controls is tapped.
                    imgBtnCheck.setSelected(!imgBtnCheck.isSelected());
                    break;
                case R.id.tvBtnAction:

                    setTodayDismiss(imgBtnCheck.isSelected());
                    doAction();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_popup);

        imgBtnClose = (ImageView) findViewById(R.id.imgBtnClose);
        imgBanner = (ImageView) findViewById(R.id.imgBanner);
        imgBtnCheck = (ImageView) findViewById(R.id.imgBtnCheck);
        tvTodayCheck = (TextView) findViewById(R.id.tvTodayCheck);
        tvBtnAction = (TextView) findViewById(R.id.tvBtnAction);

        imgBanner.setOnClickListener(onClickListener);
        imgBtnClose.setOnClickListener(onClickListener);
        imgBtnCheck.setOnClickListener(onClickListener);
        tvBtnAction.setOnClickListener(onClickListener);

        Typeface font = Typeface.createFromAsset(getAssets(), "NanumBarunGothic.ttf");
        if (font != null) {
            tvTodayCheck.setTypeface(font);
        }
        Typeface bold = Typeface.createFromAsset(getAssets(), "NanumBarunGothicBold.ttf");
        if (bold != null) {
            tvBtnAction.setTypeface(bold);
        }

        // Must run after the views are bound, because it writes to tvBtnAction and imgBanner.
        initData();

        // Google Tracker
        Tracker t = ((ApplicationController) getApplication())
                .getTracker(ApplicationController.TrackerName.APP_TRACKER);

        //구글 이벤트 기록
        t.send(new HitBuilders.EventBuilder()
                .setCategory(MZConstant.EVENT_CATEGORY_Common)
                .setAction(MZConstant.EVENT_ACTION_Com_page)
                .setLabel(MZConstant.EVENT_LABEL_Com_IntroPopup)
                .build());

        //구글 스크린 이름 기록
        t = ((ApplicationController) getApplication())
                .getTracker(ApplicationController.TrackerName.APP_TRACKER);
        // The screen name stays set on the tracker, so this hit and later hits sent through it
        // carry it.
        t.setScreenName("IntroPopupActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    private void initData() {

        String id = getIntent().getStringExtra("id");
        String image = getIntent().getStringExtra(MZConstant.IMAGE);
        String button_name = getIntent().getStringExtra("button_name");
        int landing_type = getIntent().getIntExtra(MZConstant.LANDING_TYPE, 0);
        String landing_value = getIntent().getStringExtra(MZConstant.LANDING_VALUE);

        // Missing string extras arrive as null, and a missing landing type becomes 0.
        mItem = new ItemIntroBanner(id, image, button_name, landing_type, landing_value);

        // The banner is loaded only when an image URL is present; otherwise imgBanner keeps its
        // layout size and content.
        if (mItem != null && mItem.image != null && mItem.image.length() > 0) {
            MZBitmapUtils bitmapUtils = new MZBitmapUtils();
            bitmapUtils.getBitmapWidthHeightFromUrl(mItem.image, new MZBitmapUtils.BitmapCalcCallback() {
                @Override
                public void onCalcFinish(int width, int height) {
                    Glide.with(IntroPopupActivity.this).load(mItem.image).centerCrop().into(imgBanner);
                    if (width > 0 && height > 0) {
                        int w = MZDisplayUtils.getScreenWidth(IntroPopupActivity.this);
                        // Height follows the screen width and keeps the image's aspect ratio: a
                        // 600x300 image on a 1080 px wide screen gets 1080x540. If either size is
                        // not positive, the image still loads but the layout size is left as it
                        // was.
                        int h = w * height / width;
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
                        imgBanner.setLayoutParams(param);
                    }
                }
            });
        }

        // Runs whether or not an image was present.
        tvBtnAction.setText(mItem.button_name);

        // The view log is fire-and-forget: an exception from it is printed and the popup carries
        // on.
        try {
            MZNetworkUtils networkUtils = new MZNetworkUtils();
            networkUtils.requestAdLogIntroView(this, mItem.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked writes the value from getIntroPopupTodayValue under the key from
     * getIntroPopupTodayKey; unchecked removes that key, so unchecking undoes an earlier check.
     */
    private void setTodayDismiss(boolean selected) {
        Log.d("checkToday", "setTodayDismiss(" + selected + ")");
        MZPreferenceUtils prefUtils = new MZPreferenceUtils(this);
        String key = prefUtils.getIntroPopupTodayKey();
        String value = prefUtils.getIntroPopupTodayValue();


        if (selected) { // 오늘하루 보지 않음 선택

            prefUtils.setString(key, value);
            Log.d("checkToday", "check" + key + " : " + value);
        } else { // 오늘하루 보지 않음 선택 해제
            prefUtils.remove(key);
            Log.d("checkToday", "uncheck" + key + " : " + value);
        }
    }

    private void doAction() {

        //서버에 앱내-광고 배너 클릭 로그 전송
        try {
            MZNetworkUtils networkUtils = new MZNetworkUtils();
            networkUtils.requestAdLogIntroClick(this, mItem.id);

            // Google Tracker : 앱내-광고 배너 클릭 로그
            Tracker t = ((ApplicationController) getApplication())
                    .getTracker(ApplicationController.TrackerName.APP_TRACKER);

            //구글 이벤트 기록
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(MZConstant.EVENT_CATEGORY_Common)
                    .setAction(MZConstant.EVENT_ACTION_Com_click)
                    .setLabel(MZConstant.EVENT_LABEL_Com_IntroPopup_Yes_Click)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MZLandingUtils landingUtils = new MZLandingUtils();
        landingUtils.startAppBannerAction(IntroPopupActivity.this, mItem.landing_type, mItem.landing_value, mItem.id);

        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
