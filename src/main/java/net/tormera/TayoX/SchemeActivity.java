/*
 * Handles a push notification tap with no UI of its own: it reads the push id, link type and link
 * info from the Intent, acts on them and finishes at once. While the app is running it reports the
 * click to the server and, for a link type other than "0", starts the push landing action.
 * Otherwise it starts the main TayoX activity with the same three extras so that activity can
 * handle them.
 */
package net.tormera.TayoX;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import net.tormera.TayoX.common.MZLandingUtils;
import net.tormera.TayoX.gcm.MZConstant;
import net.tormera.TayoX.network.MZNetworkUtils;

public class SchemeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotification();
        finish();
    }

    /**
     * onCreate ignores the return value; true only marks that a landing action was started.
     */
    private boolean checkNotification() {

        String pushid = getIntent().getStringExtra(MZConstant.kPUSHID);
        String link_type = getIntent().getStringExtra(MZConstant.kLINK_TYPE);
        String lnkInfo = getIntent().getStringExtra(MZConstant.kLNKINFO);


        Log.i("push", "check notification");
        try {

            if (ApplicationController.appRunning) {    // 앱 실행 중
                // Without a push id nothing is logged or launched while the app is running.
                if (pushid != null && pushid.length() > 0) {
                    MZNetworkUtils networkUtils = new MZNetworkUtils();
                    networkUtils.requestPushClick(getApplicationContext(), pushid);
                    Log.d("push", "COVER pushid=" + pushid + " link_type=" + link_type + " lnkInfo=" + lnkInfo);

                    // equalsIgnoreCase(null) is false, so a missing link type also leads to the
                    // landing action.
                    if (!"0".equalsIgnoreCase(link_type)) {
                        MZLandingUtils landingUtils = new MZLandingUtils();
                        landingUtils.startPushAction(this, link_type, lnkInfo, pushid);
                        return true;
                    }
                }
            } else {    // 앱 실행 전
                final Intent intent = new Intent(getApplicationContext(), TayoX.class);
                // The three extras are passed on unchanged, nulls included.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // startActivity 로 시작했을 경우 이미 열려있는 액티비티 삭제
                intent.putExtra(MZConstant.kPUSHID, pushid); // 푸시id
                intent.putExtra(MZConstant.kLINK_TYPE, link_type); // 랜딩타입
                intent.putExtra(MZConstant.kLNKINFO, lnkInfo); // 랜딩값
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure is printed, and onCreate still finishes the activity.
            e.printStackTrace();
        }
        return false;
    }
}
