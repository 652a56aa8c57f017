/*
 * Stores the notification, sound and vibration switches as booleans in a private SharedPreferences
 * file, and creates the default notification channel. Each option is saved under its number as a
 * string key, and an option that was never written reads as true.
 */
package com.lorbeza.framework.notification.local;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class NotificationSettings 
{
	private static final String SETTINGS_FILE = "NOTIF_SETTINGS";
	/**
	 * These values become the preference keys "0", "1" and "2", so changing them orphans settings
	 * that are already saved.
	 */
	private static final int OPTION_NOTIF_ENABLED = 0;
	private static final int OPTION_SOUND_ENABLED = 1;
	private static final int OPTION_VIBRATION_ENABLED = 2;

	public static final void setNoficationEnabled(Context context, boolean notificationEnabled)
	{
		setOption(context, OPTION_NOTIF_ENABLED, notificationEnabled);
	}
	
	public static final void setSoundEnabled(Context context,boolean soundEnabled) 
	{
		setOption(context, OPTION_SOUND_ENABLED, soundEnabled);
	}

	public static final void setVibrationEnabled(Context context,boolean vibrationEnabled)
	{
		setOption(context, OPTION_VIBRATION_ENABLED, vibrationEnabled);
	}
	
	public static final boolean isNotificationEnabled(Context context)
	{
		return getOption(context, OPTION_NOTIF_ENABLED);
	}

	public static final boolean isSoundEnabled(Context context)
	{
		return getOption(context , OPTION_SOUND_ENABLED);
	}
		
	public static final boolean isVibrationEnabled(Context context)
	{
		return getOption(context , OPTION_VIBRATION_ENABLED);
	}


	/**
	 * AlarmReceiver passes this channel id to NotificationCompat.Builder, so it must match the
	 * channel created below.
	 */
	public static final String DEFAULT_CHANNEL_ID = "default_channel";
	public static final void setupDefaultNotificationChannel(Context context)
	{
		// Channels exist only from API 26; earlier versions skip this step and ignore the
		// builder's channel id.
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence name = "Notifications";
			String description = "General notifications";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
			channel.setDescription(description);
			channel.enableLights(true);
			channel.enableVibration(true);
			nm.createNotificationChannel(channel);
		}
	}
	
	private static final void setOption(Context context,int option, boolean enabled)
	{
		SharedPreferences.Editor settingsEditor = getSharedPreferences(context).edit();
		settingsEditor.putBoolean(Integer.toString(option), enabled);
		// commit writes synchronously and blocks until the file is saved.
		settingsEditor.commit();
	}
	
	private static final boolean getOption(Context context,int option)
	{
		// The default is true, so all three options are on until they are set off.
		return getSharedPreferences(context).getBoolean(Integer.toString(option), true);
	}

	private static final SharedPreferences getSharedPreferences( Context context ) 
	{
		// Mode 0 is MODE_PRIVATE, which makes the file visible only to this app.
		return context.getSharedPreferences(SETTINGS_FILE, 0);
	}
}
