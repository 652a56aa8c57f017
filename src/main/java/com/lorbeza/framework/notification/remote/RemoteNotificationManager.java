/*
 * Holds one replaceable instance whose initialize sets up the default notification channel.
 */
package com.lorbeza.framework.notification.remote;

import android.content.Context;

import com.lorbeza.engine.application.Application;
import com.lorbeza.framework.notification.local.NotificationSettings;

/**
 * Readies the app for notifications that come from outside: their default channel.
 */
public class RemoteNotificationManager {
	private static RemoteNotificationManager s_instance = null;

	/**
	 * The context is unused; each call replaces the earlier instance, and instance() returns null
	 * until the first call.
	 */
	public static void createInstance(Context context) {
		s_instance = new RemoteNotificationManager();
	}

	public static RemoteNotificationManager instance() {
		return s_instance;
	}

	public void initialize(Context context) {
		Application.trace("RemoteNotificationManager.initialize()");
		NotificationSettings.setupDefaultNotificationChannel(context);
	}
}
