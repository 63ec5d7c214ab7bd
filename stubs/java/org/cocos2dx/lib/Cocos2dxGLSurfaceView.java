package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.EditText;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's GL view: it draws nothing, and queueEvent runs each event on
 * one thread of its own, as the engine's GL thread would.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

	private final ExecutorService glThread = Executors.newSingleThreadExecutor();
	private EditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextField(EditText textField) {
		this.textField = textField;
	}

	public void queueEvent(Runnable event) {
		glThread.execute(event);
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
