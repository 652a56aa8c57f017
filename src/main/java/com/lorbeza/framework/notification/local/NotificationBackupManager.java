package com.lorbeza.framework.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * The persisted backup of scheduled notifications: one entry per alarm id in the "NOTIF_BACKUP"
 * SharedPreferences file, holding the NotificationData fields as a JSON object.
 */
public class NotificationBackupManager
{
	private static final String BACKUP_FILE = "NOTIF_BACKUP";

	public static final void persistNotification(Context context, NotificationData data)
	{
		try
		{
			JSONObject entry = new JSONObject();
			entry.put("title", data.title);
			entry.put("subTitle", data.subTitle);
			entry.put("ticker", data.ticker);
			entry.put("alarmId", data.alarmId);
			entry.put("fireTime", data.fireTime);
			entry.put("repeatInterval", data.repeatInterval);
			entry.put("soundEnabled", data.soundEnabled);
			entry.put("soundfileName", data.soundfileName);
			getSharedPreferences(context).edit().putString(Integer.toString(data.alarmId), entry.toString()).commit();
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static final void unpersistNotification(Context context, int alarmId)
	{
		getSharedPreferences(context).edit().remove(Integer.toString(alarmId)).commit();
	}

	public static final Set<String> getAlarmIdsInBackup(Context context)
	{
		// getAll returns a copy, so callers may unpersist while iterating.
		return getSharedPreferences(context).getAll().keySet();
	}

	public static final NotificationData getNotificationFromBackup(Context context, String alarmId)
	{
		try
		{
			JSONObject entry = new JSONObject(getSharedPreferences(context).getString(alarmId, null));
			NotificationData data = new NotificationData();
			// A null string field was left out by put, and opt reads it back as null.
			data.title = (String) entry.opt("title");
			data.subTitle = (String) entry.opt("subTitle");
			data.ticker = (String) entry.opt("ticker");
			data.alarmId = entry.getInt("alarmId");
			data.fireTime = entry.getLong("fireTime");
			data.repeatInterval = entry.getLong("repeatInterval");
			data.soundEnabled = entry.getBoolean("soundEnabled");
			data.soundfileName = (String) entry.opt("soundfileName");
			return data;
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static final SharedPreferences getSharedPreferences(Context context)
	{
		return context.getSharedPreferences(BACKUP_FILE, 0);
	}
}
