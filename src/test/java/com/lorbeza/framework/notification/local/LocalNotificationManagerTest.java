/*
 * Checks LocalNotificationManager against Robolectric's alarm and notification shadows. Scheduling
 * arms AlarmManager alarms and writes each notification to NotificationBackupManager under its
 * alarm id, and cancelling clears both. A fired alarm posts through NotificationManager and moves
 * the backup on. The helpers alarms, fire and backup read that shared state from the activity
 * built before each test.
 */
package com.lorbeza.framework.notification.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;
import com.tornenor.aufeud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {
	private GameActivity m_activity;
	private LocalNotificationManager m_manager;

	@Before
	public void setUp() {
		TestSupport.reset();
		m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		m_manager = new LocalNotificationManager();
	}

	/**
	 * Lists the alarms the shadow AlarmManager holds; in the first test the alarm due in 10 s
	 * comes before the one due in 60 s, although it was scheduled later.
	 */
	private List<ScheduledAlarm> alarms() {
		ShadowAlarmManager am = shadowOf((AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE));
		return am.getScheduledAlarms();
	}

	// As the device fires it: the clock reaches the trigger time, AlarmManager sends the broadcast.
	private Notification fire(ScheduledAlarm alarm) {
		// Moves the clock forward by the time left until the trigger, so that the clock stands at
		// the trigger time when the broadcast is sent.
		ShadowLooper.idleMainLooper(alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis(), TimeUnit.MILLISECONDS);
		shadowOf((AlarmManager) m_activity.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		return shadowOf((NotificationManager) m_activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	private Set<String> backup() {
		return NotificationBackupManager.getAlarmIdsInBackup(m_activity);
	}

	@Test
	public void scheduleArmsOneShotAndRepeatingAlarmsAndBacksThemUp() {
		// Delays and repeat intervals are given in seconds and kept in milliseconds: a delay of 60
		// s becomes now + 60000, and a repeat of 3600 s becomes an interval of 3600000.
		long now = ShadowSystem.currentTimeMillis();
		m_manager.scheduleNotification("Come back", "tick", 7, true, "default", 60, 0);
		m_manager.scheduleNotification("Daily", null, 8, false, null, 10, 3600);
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		assertEquals(now + 10000, alarms.get(0).getTriggerAtMs());
		assertEquals(3600000, alarms.get(0).getIntervalMs());
		assertEquals(now + 60000, alarms.get(1).getTriggerAtMs());
		assertEquals(0, alarms.get(1).getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms.get(1).operation).getSavedIntent().getComponent().getClassName());

		NotificationData data = NotificationBackupManager.getNotificationFromBackup(m_activity, "7");
		// The title comes from none of the arguments; the first argument is kept as subTitle and
		// the second as ticker.
		assertEquals(List.of("Aufeud", "Come back", "tick", "default"), List.of(data.title, data.subTitle, data.ticker, data.soundfileName));
		// fireTime is an absolute time in ms, and a one-shot alarm keeps repeatInterval 0.
		assertEquals(List.of(7L, now + 60000, 0L), List.of((long) data.alarmId, data.fireTime, data.repeatInterval));
		assertTrue(data.soundEnabled);
		NotificationData repeating = NotificationBackupManager.getNotificationFromBackup(m_activity, "8");
		assertNull(repeating.ticker);
		assertEquals(3600000, repeating.repeatInterval);
	}

	@Test
	public void cancelModes() {
		m_manager.scheduleNotification("a", "a", 1, false, null, 10, 0);
		m_manager.scheduleNotification("b", "b", 2, false, null, 20, 60);
		m_manager.scheduleNotification("c", "c", 3, false, null, 30, 0);
		// Mode 1 leaves all three alarms armed, and, as the next backup check shows, leaves ids 1
		// and 3 backed up.
		m_manager.cancelAllNotifications(1);
		assertEquals(3, alarms().size());
		// Mode 2 removes only id 2, the one scheduled with a repeat interval, from both the alarms
		// and the backup.
		m_manager.cancelAllNotifications(2);
		assertEquals(Set.of("1", "3"), backup());
		assertEquals(2, alarms().size());
		m_manager.cancelNotification(1);
		assertEquals(Set.of("3"), backup());
		// The remaining alarm's intent action is its alarm id as text.
		assertEquals("3", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
		m_manager.scheduleNotification("d", "d", 4, false, null, 40, 60);
		// Mode 0 clears every alarm and backup entry, whether it repeats or not.
		m_manager.cancelAllNotifications(0);
		assertTrue(backup().isEmpty());
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsNotificationAndUpdatesBackup() {
		m_manager.scheduleNotification("Come back", "tick", 7, true, "default", 60, 0);
		Notification n = fire(alarms().get(0));
		assertEquals("Aufeud", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertEquals(GameActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A one-shot alarm leaves the backup once it has fired.
		assertTrue(backup().isEmpty());

		m_manager.scheduleNotification("Daily", "t", 8, true, "chime", 10, 3600);
		// With notifications turned off, alarms still fire and keep the backup current, but post
		// nothing.
		m_manager.setNotificationEnabled(false);
		assertFalse(NotificationSettings.isNotificationEnabled(m_activity));
		NotificationManager nm = (NotificationManager) m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted above, so the count at the end holds only what these
		// firings posted.
		nm.cancelAll();
		// Each firing moves the backup on to AlarmManager's next trigger.
		for (int i = 0; i < 2; i++) {
			ScheduledAlarm alarm = alarms().get(0);
			fire(alarm);
			// For example, an alarm due at now + 10000 leaves the backup's fireTime at now +
			// 3610000.
			assertEquals(alarm.getTriggerAtMs() + 3600000, NotificationBackupManager.getNotificationFromBackup(m_activity, "8").fireTime);
		}
		assertEquals(0, shadowOf(nm).size());
	}

	// From Android 8 the channel, not the notification, carries sound and vibration, so the settings
	// are read back here.
	@Test
	public void soundAndVibrationStayOnUntilTurnedOff() {
		// Both settings read true before anything has set them.
		assertTrue(NotificationSettings.isSoundEnabled(m_activity));
		assertTrue(NotificationSettings.isVibrationEnabled(m_activity));
		m_manager.setSoundEnabled(false);
		m_manager.setVibrationEnabled(false);
		assertFalse(NotificationSettings.isSoundEnabled(m_activity));
		assertFalse(NotificationSettings.isVibrationEnabled(m_activity));
	}
}
