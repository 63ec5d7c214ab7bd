/*
 * Turns each incoming GCM data message into a system notification and reports receipt to the
 * server. handleMZMessage copies the known payload fields into instance fields. It then builds an
 * Intent for SchemeActivity with the push id, link type and link info, wrapped in a PendingIntent
 * that fires when the notification is tapped. makeNotification reads imageurl and message from
 * those fields, so it must run after they are filled. The push id is parsed as an int and used as
 * both the PendingIntent request code and the notification id.
 */
package net.tormera.TayoX.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;
import java.util.Set;

import net.tormera.TayoX.R;
import net.tormera.TayoX.SchemeActivity;
import net.tormera.TayoX.network.MZNetworkUtils;

public class MZGcmListenerService extends GcmListenerService {

	private static int id = 0;
	/**
	 * Per-message payload fields shared between handleMZMessage and makeNotification.
	 */
	private String link_type = "", pushid = "", imageurl = "", title = "", lnkInfo = "", message = "";
	
	
	@Override
	public void onMessageReceived(String from, Bundle data) {	
		handleMZMessage(data);
	}
	
	
	private void handleMZMessage(Bundle data) {
		// Reset at the start of each message so a field absent from this push is "" instead of the
		// previous push's value.
		link_type = pushid = imageurl = title = lnkInfo = message = "";
		Set<String> ks = data.keySet();
		for (Iterator<String> iterator = ks.iterator(); iterator.hasNext(); ) {
			String key = iterator.next();
			Log.d("MZPush", key + " : " +data.get(key).toString());

			// Keys match ignoring case, so "LnkType" also fills link_type; keys not listed are
			// only logged.
			if (key.equalsIgnoreCase(MZConstant.kLINK_TYPE)) {
				link_type = data.get(key).toString();
			} else if (key.equalsIgnoreCase(MZConstant.kPUSHID)) {
				pushid = data.get(key).toString();
			} else if (key.equalsIgnoreCase(MZConstant.kIMAGEURL)) {
				imageurl = data.get(key).toString();
			} else if (key.equalsIgnoreCase(MZConstant.kTITLE)) {
				title = data.get(key).toString();
			} else if (key.equalsIgnoreCase(MZConstant.kLNKINFO)) {
				lnkInfo = data.get(key).toString();
			} else if (key.equalsIgnoreCase(MZConstant.kMESSAGE)) {
				message = data.get(key).toString();
			} 
		}
		
		Intent intent = new Intent(getApplicationContext(), SchemeActivity.class);
		// CLEAR_TOP makes an existing SchemeActivity on the task the target, closing activities
		// above it, instead of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MZConstant.kPUSHID, pushid);
		intent.putExtra(MZConstant.kLINK_TYPE, link_type);
		intent.putExtra(MZConstant.kLNKINFO, lnkInfo);
		// The push id is the request code, and FLAG_UPDATE_CURRENT refreshes the extras of a
		// PendingIntent with that same code. Pushes with different ids therefore keep separate
		// link data, and a repeated id takes the newest. A missing or non-numeric pushid throws
		// here, outside any try, so neither the notification nor the receipt report follows.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Integer.parseInt(pushid), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		makeNotification(getApplicationContext(), pendingIntent, title, message);
		
		// A failure to report receipt is printed and ignored, so the notification already shown
		// stays.
		try{
			MZNetworkUtils networkUtils = new MZNetworkUtils();
			networkUtils.requestPushReceive(getApplicationContext(), pushid);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	
	private void makeNotification(Context context, PendingIntent pendingIntent, String title, String msg) {
		try{
			
			// The big-picture layout is used only on API 16 or later with a non-empty image URL;
			// otherwise the plain notification below is built.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageurl != null && imageurl.length() > 0){
				
				// get() blocks this thread until the image is loaded and sized to 720 by 350; a
				// load failure throws, and the catch at the end drops the notification entirely.
				Bitmap bitmap = Glide
			    		.with(context)
			    		.load(imageurl)
			    		.asBitmap()
			    		.into(720,350) // Width and height 
			    		.get(); 
				
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(context);
				mBuilder.setSmallIcon(R.drawable.icon);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)); 
				mBuilder.setContentTitle(title);
				// message is the field, which the caller also passes in as msg, so both hold the
				// same text.
				mBuilder.setContentText(message);
				mBuilder.setTicker(message);
				mBuilder.setAutoCancel(true);                
				mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .setSummaryText(message)
                .setBigContentTitle(title));
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				mBuilder.setPriority(Notification.PRIORITY_MAX);
				mBuilder.setContentIntent(pendingIntent);
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.notify(Integer.parseInt(pushid), mBuilder.build());
				
			}else{
				// Plain notification with the same title, text, vibration and tap action, minus
				// the picture.
				NotificationCompat.Builder mBuilder =
				        new NotificationCompat.Builder(this);
				mBuilder.setSmallIcon(R.drawable.icon);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(message);
				mBuilder.setTicker(message);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(pendingIntent);
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
				mBuilder.setPriority(Notification.PRIORITY_MAX);
				NotificationManager mNotificationManager =
						(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// the push id is the notification id, so a later push with the same id replaces it
				mNotificationManager.notify(Integer.parseInt(pushid), mBuilder.build());
				
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

}
