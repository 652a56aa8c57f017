/*
 * Game-facing entry point for local notifications, working through the activity held by
 * ActivityManager. The constructor sets up the alarm scheduler, the default notification channel
 * and the app label, so that activity must exist before construction. scheduleNotification turns
 * offsets given in seconds into a NotificationData and passes it to AlarmScheduler. Cancelling
 * reads ids from NotificationBackupManager, and the sound, vibration and enable switches are
 * written straight to NotificationSettings.
 */
package com.lorbeza.framework.notification.local;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;

import java.util.Set;

public class LocalNotificationManager 
{	
	public static final int NOTIFICATION_ID = 1;
	private static final int CANCEL_ALL = 0x00;
	private static final int CANCEL_ALL_EXCEPT_FIRST = 0x01;
	private static final int CANCEL_ALL_REPEAT = 0x02;
	
	public LocalNotificationManager()
	{
		Application.trace("AndroidLocalNotificationManager.<ctor>()");
		
		NotificationManager nm = (NotificationManager)ActivityManager.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		
		if( nm == null ) throw new NullPointerException();
		m_alarmScheduler = new AlarmScheduler(ActivityManager.getActivity());
		
		NotificationSettings.setupDefaultNotificationChannel(ActivityManager.getActivity());
		
		m_notificationManager = nm;
		// Label title
		ApplicationInfo ai = ActivityManager.getActivity().getApplicationInfo();
		// Resource id of the application label, used as the title of every notification scheduled
		// here.
		m_labelID = ai.labelRes;

	}	

	public final void cancelAllNotifications(int p_cancelMode)
	{
		switch(p_cancelMode)
		{
		case CANCEL_ALL:
		{
			Application.trace("Canceling all notifications.");
			m_alarmScheduler.unscheduleAllAlarms();
			break;
		}
		case CANCEL_ALL_REPEAT:
		{
			Set<String> alarmIds = NotificationBackupManager.getAlarmIdsInBackup(ActivityManager.getActivity());
			for(String alarmId : alarmIds)
			{
				NotificationData data = NotificationBackupManager.getNotificationFromBackup(ActivityManager.getActivity(), alarmId);
				// The repeat state comes from the stored copy, so only alarms still present in the
				// backup are considered.
				if(data.isRepeating())
					cancelNotification(Integer.parseInt(alarmId));
			}
			break;
		}
		// Any other mode value lands here and cancels nothing.
		default:
		{
			Application.trace("Cancel notification flag not supported: " + p_cancelMode);
			break;
		}
		}
	}

	public final void cancelNotification(int p_notificationID)
	{
		Application.trace("Canceling notification with id: " + p_notificationID);
		m_alarmScheduler.unscheduleAlarm(p_notificationID);
	}

	public final void scheduleNotification(String p_message, String p_tickerMessage, int p_id, boolean p_soundEnabled, String p_soundFileName, long p_fireTimeInSeconds, long p_repeatIntervalInSeconds)
	{
		NotificationData notificationData = new NotificationData();
		notificationData.title = ActivityManager.getActivity().getString(m_labelID);
		notificationData.subTitle = p_message;
		notificationData.ticker = p_tickerMessage;
		notificationData.alarmId = p_id;
		// Converts the relative delay into an absolute epoch time in milliseconds, so a 60-second
		// delay becomes now plus 60000. The parameter is long, so the product is computed in long
		// arithmetic.
		notificationData.fireTime = (1000 * p_fireTimeInSeconds) + System.currentTimeMillis();
		// The interval is stored in milliseconds, so 3600 seconds becomes 3600000.
		notificationData.repeatInterval = 1000 * p_repeatIntervalInSeconds;
		notificationData.soundEnabled = p_soundEnabled;
		notificationData.soundfileName = p_soundFileName;

		m_alarmScheduler.scheduleNotification(notificationData);
	}
	

	public final void setSoundEnabled(boolean p_enabled) 
	{
		NotificationSettings.setSoundEnabled(ActivityManager.getActivity(), p_enabled);
	}
	
	public final void setVibrationEnabled(boolean p_enabled) 
	{
		NotificationSettings.setVibrationEnabled(ActivityManager.getActivity(), p_enabled);
	}
	
	public final void setNotificationEnabled(boolean p_isEnabled)
	{
		NotificationSettings.setNoficationEnabled(ActivityManager.getActivity(), p_isEnabled);
	}
	
	private final AlarmScheduler m_alarmScheduler;
	private final NotificationManager m_notificationManager;
	private final int m_labelID;
}
