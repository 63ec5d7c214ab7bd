package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/** Stand-in for Facebook's share dialog: showing it logs what would be shared. */
public class ShareDialog {

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void show(SharePhotoContent content) {
		for (SharePhoto photo : content.getPhotos()) {
			Log.i("ShareDialog", "share \"" + photo.getCaption() + "\" " + photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight());
		}
	}
}
