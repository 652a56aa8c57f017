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
		// The alarm's intent always carries the first fire time: step on to the first repeat after now.
		fireTime += repeatInterval * (Math.max(0, System.currentTimeMillis() - fireTime) / repeatInterval + 1);
	}
}
