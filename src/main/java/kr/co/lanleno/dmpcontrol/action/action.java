package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

/**
 * Something an ad does, from the view it was started on.
 */
public interface action {
	void execute(View v);
}
