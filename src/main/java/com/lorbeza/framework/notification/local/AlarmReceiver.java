package com.lorbeza.framework.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

/**
 * Handles alarms armed by AlarmScheduler. It rebuilds NotificationData from the intent extras,
 * shows the notification and updates the persisted backup.
 */
public class AlarmReceiver extends BroadcastReceiver 
{
	public static final String TICKER_TEXT = "ALARM_TICKER";
	public static final String REPEAT_INTERVAL = "ALARM_REPEAT_INTERVAL";
	public static final String ALARM_ID = "ALARM_ID";
	public static final String FIRE_TIME = "ALARM_FIRE_TIME";
	public static final String SOUND_ENABLED = "ALARM_SOUND_ENABLED";
	public static final String SUBTITLE = "ALARM_SUBTITLE";     
	public static final String TITLE = "ALARM_TITLE";
    public static final String SOUND_NAME = "ALARM_SOUND_NAME";
	
	@Override
	public void onReceive( Context p_context, Intent operation) 
	{
		m_context = p_context;
		Bundle extras = operation.getExtras();
		NotificationData notificationData = new NotificationData();
		
        // Keys must match those written in AlarmScheduler.createIntentForNotification. A missing
        // string extra reads as null and a missing long or int reads as 0.
        notificationData.ticker = extras.getString(AlarmReceiver.TICKER_TEXT);
        notificationData.title = extras.getString(AlarmReceiver.TITLE);
        notificationData.subTitle= extras.getString(AlarmReceiver.SUBTITLE);
        notificationData.repeatInterval = extras.getLong(AlarmReceiver.REPEAT_INTERVAL);
        notificationData.fireTime = extras.getLong(AlarmReceiver.FIRE_TIME);
        notificationData.alarmId = extras.getInt(AlarmReceiver.ALARM_ID);
        notificationData.soundEnabled = extras.getBoolean(AlarmReceiver.SOUND_ENABLED,false);
        notificationData.soundfileName = extras.getString(AlarmReceiver.SOUND_NAME);

        Application.trace("Notification alarm fired: %d", notificationData.alarmId);
        
        showNotification(notificationData);
        
        // One-shot alarms leave the backup. Repeating ones are stored again with their next fire
        // time, so the backup follows AlarmManager's schedule.
        if(!notificationData.isRepeating())
        {
        	NotificationBackupManager.unpersistNotification(p_context, notificationData.alarmId);
        }
        else
        {
        	notificationData.updateFireTimeToNextRepeat();
        	NotificationBackupManager.persistNotification(p_context, notificationData);
        }
	}
	
	private final void showNotification(NotificationData notificationData)
	{
		// When notifications are disabled nothing is shown, but onReceive still updates the
		// backup.
		if(NotificationSettings.isNotificationEnabled(m_context))
		{
			// Get the notification manager service.
			NotificationManager nm = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Pick the status bar icon, falling back when a resource is missing
			final int NO_RESOURCE_ID = 0;
			// getIdentifier returns 0 when no resource has that name.
			int icon_id = m_context.getResources().getIdentifier("ic_notif", "drawable", m_context.getPackageName());
			int bar_icon_id = m_context.getResources().getIdentifier("ic_notif_bar", "drawable", m_context.getPackageName());
			if (bar_icon_id == NO_RESOURCE_ID)
			{
				// no dedicated bar icon: use the large icon, otherwise the app icon
				bar_icon_id = (icon_id != NO_RESOURCE_ID) ? icon_id : m_context.getResources().getIdentifier("icon", "drawable", m_context.getPackageName());
			}

			// Specify the Intent to launch the GameActivity
			PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, new Intent(m_context, GameActivity.class), 0);
			// Specify notification details:
			//   Icon that appears in the status bar
			//   Icon that appears in the notification shade
			//   Text that appears in the notification shade
			//   On click action
			NotificationCompat.Builder mBuilder =
			        new NotificationCompat.Builder(m_context, NotificationSettings.DEFAULT_CHANNEL_ID)
			        
			        .setLargeIcon(BitmapFactory.decodeResource(m_context.getResources(), icon_id))
			        .setSmallIcon(bar_icon_id)
			        .setContentTitle(notificationData.title)
			        .setContentText(notificationData.subTitle)
			        .setWhen(System.currentTimeMillis())
			        .setContentIntent(contentIntent)
			        .setOnlyAlertOnce(true)
			        .setAutoCancel(true);
			
			// BigTextStyle lets a long subtitle expand beyond one line in the shade.
			if(Build.VERSION.SDK_INT >= 16)
			{
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationData.subTitle));
			}
			
			// Create and setup the defaults, adding the light
			int defaults = Notification.DEFAULT_LIGHTS;
			// Sound needs both the per-notification flag and the global sound setting.
			if( notificationData.soundEnabled && NotificationSettings.isSoundEnabled(m_context))
			{
				// soundfileName must be non-null whenever sound is enabled. "default" selects the
				// system sound and any other value names a raw resource.
				if( notificationData.soundfileName.equals("default"))
				{
					defaults = defaults | Notification.DEFAULT_SOUND;
				}
				else
				{
					// An unknown raw name yields id 0, giving a URI that ends in "/0".
					int soundID = m_context.getResources().getIdentifier(notificationData.soundfileName, "raw", m_context.getPackageName());
	                mBuilder.setSound(Uri.parse("android.resource://" + m_context.getPackageName() + "/" + soundID));
				}
			}
			if(NotificationSettings.isVibrationEnabled(m_context))
			{
				defaults = defaults | Notification.DEFAULT_VIBRATE;
			}
			mBuilder.setDefaults(defaults);
			// Pass the Notification that includes all of the information to the NotificationManager service.
			// All notifications share the same identifier.
			nm.notify(1, mBuilder.build());
		}
	    
	}

	
	/**
	 * Set at the start of each onReceive and only used during that call.
	 */
	private Context m_context;
}
