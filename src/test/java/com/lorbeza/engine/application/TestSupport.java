package com.lorbeza.engine.application;

import standin.engine.NativeEngine;

/** Puts the engine's static state back to a fresh start between tests. */
public final class TestSupport {
	public static void reset() {
		ActivityManager.getActivityStateListeners().clear();
		ActivityManager.setActivity(null);
		NativeEngine.clear();
	}
}
