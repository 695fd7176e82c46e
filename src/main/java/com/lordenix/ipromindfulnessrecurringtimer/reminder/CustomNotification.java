/*
 * Builds and posts a status-bar notification for one reminder, with "off" and "open" actions that
 * start NotificationClickActivity. The constructor does all the work: it fills a RemoteViews
 * layout with the reminder time and next-timer text and passes it to setNotificationListeners,
 * which attaches click intents, builds the notification with NotificationCompat and posts it. Any
 * failure in that chain, such as a reminder id that is not a number, is printed and swallowed, so
 * no notification appears.
 */
package com.lordenix.ipromindfulnessrecurringtimer.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.lordenix.ipromindfulnessrecurringtimer.R;

public class CustomNotification extends Notification {

	Context mContext = null;
    NotificationManager mNotificationManager;
	String message = "", nextTimerDetail = "", displayReminderTime = "";

	AudioManager audioManager;
	MediaPlayer notifyPlayer;
	int notificationVolume = 0;

	/**
	 * reminderId must parse as an int, because it becomes the notification id; a later
	 * notification for the same reminder replaces this one, and NotificationClickActivity uses the
	 * same id to cancel it.
	 */
	public CustomNotification(Context context, String reminderId, String timerId, String nextTimerDetail, String displayReminderTime, String message) {

		this.mContext = context;
		this.message = message;
		this.nextTimerDetail = nextTimerDetail;
		this.displayReminderTime = displayReminderTime;

		try{
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.notification_view);
			remoteView.setTextViewText(R.id.txtNotificationTime, displayReminderTime);
			remoteView.setTextViewText(R.id.txtNextTimerDetail, nextTimerDetail);
            setNotificationListeners(remoteView, reminderId, timerId);
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	public void setNotificationListeners(RemoteViews remoteView, String reminderId, String timerId) {

        // The "NOTIFICATION" extra tells NotificationClickActivity which path to take: "off"
        // switches the timer off in the database, and "open" launches the main screen.
        Intent offIntent = new Intent(mContext, NotificationClickActivity.class);
        offIntent.putExtra("NOTIFICATION", "off");
        offIntent.putExtra("timerId", timerId);
        offIntent.putExtra("reminderId", reminderId);
		// Intents that differ only in extras match the same PendingIntent, so each action gets its
		// own fixed request code to keep them apart, and FLAG_UPDATE_CURRENT puts this reminder's
		// ids into it.
		PendingIntent offPIntent = PendingIntent.getActivity(mContext, 33226677, offIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteView.setOnClickPendingIntent(R.id.txtOFF, offPIntent);


        Intent openIntent = new Intent(mContext, NotificationClickActivity.class);
        openIntent.putExtra("NOTIFICATION", "open");
        openIntent.putExtra("timerId", timerId);
        openIntent.putExtra("reminderId", reminderId);
        PendingIntent openPIntent = PendingIntent.getActivity(mContext, 33226678, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.txtNextTimerDetail, openPIntent);


        // Reuses openIntent with a different request code, so the image and the timer label each
        // get their own PendingIntent, and all of them open the app.
        PendingIntent openPIntentImg = PendingIntent.getActivity(mContext, 33226679, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.imgAppIcon, openPIntentImg);


        PendingIntent openPIntentNotificationTimer = PendingIntent.getActivity(mContext, 33226680, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteView.setOnClickPendingIntent(R.id.lblNotificationTimer, openPIntentNotificationTimer);




        Resources resources = mContext.getResources();
		System.out.println("message ==> "+message);
		// A null or empty message falls back to the app name, so the notification always has a
		// title.
		if(TextUtils.isEmpty(message)){
			message = resources.getString(R.string.app_name);
		}


        // The content text joins nextTimerDetail and displayReminderTime with a single space, and
        // the two actions reuse the "off" and first "open" PendingIntents created above.
        Notification notification = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(message)
                .setContentText(this.nextTimerDetail+ " "+ this.displayReminderTime)
                .addAction(android.R.drawable.ic_media_pause, resources.getString(R.string.off), offPIntent)
                .addAction(R.mipmap.ic_launcher, resources.getString(R.string.open), openPIntent)
                .build();

        // Integer.parseInt throws NumberFormatException for a non-numeric id; the constructor's
        // catch absorbs it, and nothing is posted.
        mNotificationManager.notify(Integer.parseInt(reminderId), notification);
	}
}
