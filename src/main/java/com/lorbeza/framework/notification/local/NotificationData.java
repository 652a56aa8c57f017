package com.lorbeza.framework.notification.local;

/**
 * One local notification: what it shows, when it fires (epoch milliseconds) and how often it
 * repeats (milliseconds, 0 for a one-shot alarm).
 */
public class NotificationData
{
	public String title;
	public String subTitle;
	public String ticker;
	public int alarmId;
	public long fireTime;
	public long repeatInterval;
	public boolean soundEnabled;
	public String soundfileName;

	public final boolean isRepeating()
	{
		return repeatInterval > 0;
	}

	public final void updateFireTimeToNextRepeat()
	{
		fireTime += repeatInterval;
	}
}
