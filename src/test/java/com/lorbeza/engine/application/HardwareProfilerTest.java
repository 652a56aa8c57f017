/*
 * Compares HardwareProfiler's answers with values the test sets or reads from the same sources:
 * the secure ANDROID_ID setting, the advertising id client, the CPU frequency files under /sys,
 * and the connectivity manager's network states. For the network type it sets every on/off pair of
 * Wi-Fi and mobile in turn and collects the profiler's answer for each.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HardwareProfilerTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void answersFromTheDevice() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The profiler is expected to return exactly what was stored under ANDROID_ID.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
		HardwareProfiler profiler = new HardwareProfiler();
		assertEquals("device-7", profiler.getDeviceId());
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), profiler.getAdvertisingId());
		assertTrue(profiler.isAdTrackingEnabled());
		// Two calls must differ, so each createUUID call makes a new value.
		assertNotEquals(profiler.createUUID(), profiler.createUUID());
		assertTrue(profiler.getTotalStorageSizeBytes() > 0);

		long maxKHz = 0;
		// Only entries named cpu followed by digits count, and a core whose max frequency file
		// can't be read is skipped; the files hold kHz.
		for (File cpu : new File("/sys/devices/system/cpu/").listFiles()) {
			File max = new File(cpu, "cpufreq/cpuinfo_max_freq");
			if (cpu.getName().matches("cpu[0-9]+") && max.canRead()) {
				maxKHz = Math.max(maxKHz, Long.parseLong(Files.readString(max.toPath()).trim()));
			}
		}
		// The profiler reports the highest value in GHz as a string: 2400000 kHz gives 2400000 /
		// 1000000.0 = 2.4, so "2.4"; with no readable file maxKHz stays 0 and "0.0" is expected.
		assertEquals(String.valueOf(maxKHz / 1000000.0), profiler.getCPUFrequency());

		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		String[] answers = new String[4];
		for (int i = 0; i < 4; i++) {
			for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
				// Shifting i right by the type constant picks that network's bit, so the four
				// values of i cover every on/off pair of the two networks.
				boolean up = (i >> type & 1) != 0;
				network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			}
			answers[i] = profiler.getNetworkType();
		}
		// Bit 0 is mobile (type 0), bit 1 Wi-Fi (type 1): Wi-Fi wins when both are up.
		assertArrayEquals(new String[] {"NONE", "MOBILE", "WIFI", "WIFI"}, answers);
	}
}
