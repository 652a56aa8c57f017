/*
 * Schedules and cancels alarms that broadcast to AlarmReceiver, and keeps
 * NotificationBackupManager's record in step with them. To schedule, it packs a NotificationData
 * into intent extras, registers a one-shot or repeating wall-clock alarm, and then persists the
 * data. To unschedule, it removes the record and cancels the matching PendingIntent. The match
 * works because both paths build the intent the same way, keyed by the alarm id.
 */
package com.lorbeza.framework.notification.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class AlarmScheduler 
{
	public AlarmScheduler(Context p_context) 
	{
		m_context = p_context;
	}
	
	public final void scheduleNotification(NotificationData notificationData) 
	{
        PendingIntent pendingIntent = createIntentForNotification(notificationData);

        if (notificationData.isRepeating()) 
        {
            // RTC works in wall-clock milliseconds, so fireTime must be an absolute epoch time;
            // RTC alarms do not wake a sleeping device.
            getAlarmManager().setRepeating(AlarmManager.RTC, notificationData.fireTime , notificationData.repeatInterval , pendingIntent);
        }
        else 
        {
            getAlarmManager().set(AlarmManager.RTC, notificationData.fireTime, pendingIntent);
        }
        
        NotificationBackupManager.persistNotification(m_context, notificationData);
	}

	private final PendingIntent createIntentForNotification(NotificationData notificationData) 
	{
        // Two PendingIntents match by their action, not their extras, so the id string set below
        // gives each alarm its own PendingIntent; with FLAG_UPDATE_CURRENT, scheduling the same id
        // again replaces the extras of the first.
        Intent alarmIntent = new Intent(m_context, AlarmReceiver.class);
        
        // So we can tell which notification is being cancelled
        alarmIntent.setAction(Integer.toString(notificationData.alarmId));
        alarmIntent.putExtra( AlarmReceiver.TITLE, notificationData.title);
        alarmIntent.putExtra( AlarmReceiver.SUBTITLE, notificationData.subTitle);
        alarmIntent.putExtra( AlarmReceiver.TICKER_TEXT, notificationData.ticker);
        alarmIntent.putExtra( AlarmReceiver.ALARM_ID, notificationData.alarmId);
        alarmIntent.putExtra( AlarmReceiver.FIRE_TIME, notificationData.fireTime);
        alarmIntent.putExtra( AlarmReceiver.REPEAT_INTERVAL, notificationData.repeatInterval);
        alarmIntent.putExtra( AlarmReceiver.SOUND_ENABLED, notificationData.soundEnabled);
        alarmIntent.putExtra( AlarmReceiver.SOUND_NAME, notificationData.soundfileName);

        // Create a pending intent that will trigger the AlarmReceiver.onReceive() method when the alarm time is reached
        return PendingIntent.getBroadcast(m_context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
	
	public boolean unscheduleAlarm(int alarmId) 
	{	
        boolean success = false;

        // Create the intent for the pending broadcast that triggers the alarm
        Intent alarmIntent = new Intent(m_context, AlarmReceiver.class);
        alarmIntent.setAction(Integer.toString(alarmId));
        // Same component and action as createIntentForNotification, so this resolves to the
        // PendingIntent the alarm was set with.
        PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Remove notification from backup
        NotificationBackupManager.unpersistNotification(m_context, alarmId);

        // Cancel the alarm
        try 
        {
        	getAlarmManager().cancel(pi);
            success = true;       
        }
        catch (Exception e) 
        {
            // The result is false only if cancel throws, and by then the backup entry has already
            // been removed.
            success = false;
        }

        return success;	
    }

	public boolean unscheduleAllAlarms()
	{
		boolean success = true;
		
		Set<String> alarmIds = NotificationBackupManager.getAlarmIdsInBackup(m_context);
		
		// Unschedule every notification found in the backup
		for(String id : alarmIds)
		{
			// &= does not short-circuit, so every id is still cancelled after a failure; an empty
			// backup leaves the result true.
			success &= unscheduleAlarm(Integer.parseInt(id));
		}

		return success;
	}

	private AlarmManager getAlarmManager() 
	{
		return (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
	}

	
	private final Context m_context;
}
