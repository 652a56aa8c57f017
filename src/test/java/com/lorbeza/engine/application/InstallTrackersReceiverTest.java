/*
 * Sends an install referrer broadcast to the app's own package and checks that the referrer string
 * reaches Tapjoy in exactly one call with that string as its only argument. Tapjoy's recorded
 * calls are reset before the test, so only this broadcast's call is counted.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallTrackersReceiverTest {
	@Before
	public void setUp() {
		TestSupport.reset();
		Tapjoy.reset();
	}

	@Test
	public void referrerReachesTapjoyPastTheMissingTuneTracker() {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=x");
		// setPackage addresses the broadcast to this app, so its own receiver gets it.
		RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// Idling the main looper delivers the broadcast before the check.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(List.of("utm_source=x")), Tapjoy.calls("installReferrer"));
	}
}
