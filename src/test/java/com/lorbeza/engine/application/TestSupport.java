package com.lorbeza.engine.application;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import standin.engine.NativeEngine;

/** Puts the engine's static state back to a fresh start between tests. */
public final class TestSupport {
	public static void reset() {
		ActivityManager.getActivityStateListeners().clear();
		ActivityManager.setActivity(null);
		NativeEngine.clear();
	}

	/** Runs the UI thread until the engine has heard name count times; returns that call's arguments. */
	public static Object[] await(String name, int count) throws InterruptedException {
		for (int i = 0; i < 500 && NativeEngine.calls(name).size() < count; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(name, NativeEngine.calls(name).size() >= count);
		return NativeEngine.calls(name).get(count - 1);
	}
}
