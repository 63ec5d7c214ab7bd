/*
 * Shared keys and values. They cover the extra names for push payloads and ad landings, the
 * broadcast action names for token registration, the sender id for token requests, and the event
 * category, action and label strings.
 */
package net.tormera.TayoX.gcm;

public interface MZConstant {
String SIMPLE_PACKAGE_NAME = "iconix_tayox";

// gcm
String TOKEN = "token";
/**
 * REGISTRATION_COMPLETE is the action MZRegistrationIntentService broadcasts, with the token under
 * TOKEN.
 */
String REGISTRATION_READY = "registrationReady";
String REGISTRATION_GENERATING = "registrationGenerating";
String REGISTRATION_COMPLETE = "registrationComplete";

int NEXT_ANIM_NULL = 0;
int NEXT_ANIM_SHOW = 1;
int NEXT_ANIM_HIDE = -1;

/**
 * Push payload keys; the lnktype value must parse as an int for MZLandingUtils.startPushAction,
 * and the pushid value must parse as an int for MZGcmListenerService.
 */
String kLNKINFO = "lnkinfo";
String kLINK_TYPE = "lnktype";
String kPUSHID = "pushid";
String kSCHEME = "scheme";
String kMSG = "msg";

//ad
String LANDING_TYPE="landing_type";
String LANDING_VALUE="landing_value";
String AD_ID = "ad_id";



/**
 * Extra name under which MZLandingUtils hands the page address to WebviewActivity.
 */
String URL = "url";

/**
 * Sender id passed to InstanceID.getToken by MZRegistrationIntentService.
 */
String GCM_PROJECT_ID = "YOUR_GCM_SENDER_ID";

String STORE = "G";

/**
 * kTITLE and TITLE hold the same value, so either reads the same extra.
 */
String kTITLE = "title";
String kIMAGEURL = "imageurl";
String kMESSAGE = "message";

String TITLE = "title";
String IMAGE = "image";
String BUTTON = "button";

String SHOW_INTRO_POPUP = "start_intro_popup";
String OK = "OK";
String LIST_OF_INTRO = "list_of_intro";
String INTRO_ID = "intro_id";
String kINTROS = "intros";
String kCODE = "code";
String kDATA = "data";


String EVENT_CATEGORY_Common  = "Common";
String EVENT_ACTION_Com_page  = "Com_page";
String EVENT_LABEL_Com_IntroPopup  = "Com_IntroPopup";
String EVENT_LABEL_Com_IntroPopup_Yes_Click  = "Com_IntroPopup_Yes_Click";
String EVENT_LABEL_Com_WebView  = "Com_WebView";
String EVENT_ACTION_Com_click = "Com_click";

}
