package com.lorbeza.engine.application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current GameActivity and the listeners of its lifecycle. A listener may remove itself
 * while it is being called.
 */
public class ActivityManager {
	private static GameActivity s_activity = null;
	private static final List<IActivityStateListener> s_listeners = new CopyOnWriteArrayList<IActivityStateListener>();

	public static GameActivity getActivity() {
		return s_activity;
	}

	static void setActivity(GameActivity activity) {
		s_activity = activity;
	}

	public static void addActivityStateListener(IActivityStateListener listener) {
		s_listeners.add(listener);
	}

	public static void removeActivityStateListener(IActivityStateListener listener) {
		s_listeners.remove(listener);
	}

	static List<IActivityStateListener> getActivityStateListeners() {
		return s_listeners;
	}
}
