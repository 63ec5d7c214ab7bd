package net.tormera.TayoX.util;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * [설명] 비트맵 유틸
 */
public class MZBitmapUtils {

	/**
	 * Reads only the image's bounds from the URL on a worker thread, and reports them on the main
	 * thread. A failed read reports 0 x 0.
	 */
	public void getBitmapWidthHeightFromUrl(final String url, final BitmapCalcCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					try {
						BitmapFactory.decodeStream(is, null, options);
					} finally {
						is.close();
					}
				} catch (Exception e) {
					Log.e("MZBitmapUtils", "size of " + url, e);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCalcFinish(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
					}
				});
			}
		}).start();
	}

	public interface BitmapCalcCallback {
		void onCalcFinish(int width, int height);
	}
}
