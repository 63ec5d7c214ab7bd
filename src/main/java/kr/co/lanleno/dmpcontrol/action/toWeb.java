/*
 * Passes the view's context and the stored content to Utils.executeActivity with the WEB landing
 * type; the view only supplies the context.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.main.adContent;
import kr.co.lanleno.dmpcontrol.util.Utils;

/**
 * Opens LGUDMPActivity's web landing on the content's url.
 */
public class toWeb implements action {

	private final adContent content;

	public toWeb(adContent content) {
		this.content = content;
	}

	@Override
	public void execute(View v) {
		Utils.executeActivity(v.getContext(), content, LGUDMPActivity.LANDING_TYPES.WEB);
	}
}
