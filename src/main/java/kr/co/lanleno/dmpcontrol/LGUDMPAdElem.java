package kr.co.lanleno.dmpcontrol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.action.toLog;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.Utils;

/**
 * One ad as the delivery server sent it; LGUDMPAdRequester fills it.
 */
public class LGUDMPAdElem {

	/** The banner: a page, or an image that Utils.downloadExpandHtml wraps in one. */
	String content;
	/** Seconds until the next ad. */
	int interval;
	/** -1 unknown, 0 paid, 1 free. */
	int isFree = -1;
	String deviceId = "";
	boolean sensor;
	/** LGUDMPActivity.LANDING_TYPES of the click. */
	int landingType;
	adContent adContent = new adContent();
	String dpLogUrl;
	String clickLogUrl;

	private boolean closeButton;
	private boolean clicked;
	private Handler notifyHandler;

	public String getContent() { return content; }
	public int getInterval() { return interval; }
	public int getIsFree() { return isFree; }
	public String getDeviceId() { return deviceId; }
	public boolean isSensor() { return sensor; }
	public String getDpLogUrl() { return dpLogUrl; }

	public boolean isCloseButton() { return closeButton; }
	public void setCloseButton(boolean closeButton) { this.closeButton = closeButton; }
	public void setNotifyHandler(Handler handler) { notifyHandler = handler; }
	public boolean isClicked() { return clicked; }

	/**
	 * Marks the ad clicked, sends its click log, runs its landing and reports state 7 to the view.
	 */
	public void clicked(LGUDMPAdContainer container, View dispView) {
		clicked = true;
		if (!TextUtils.isEmpty(clickLogUrl)) {
			new toLog(clickLogUrl).execute(dispView);
		}
		Utils.executeActivity(container.getContext(), adContent, landingType);
		if (notifyHandler != null) {
			notifyHandler.obtainMessage(Utils.MESSAGE_AD_STATE, 7, 0).sendToTarget();
		}
	}
}
