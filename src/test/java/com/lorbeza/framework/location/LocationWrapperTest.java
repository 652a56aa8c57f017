/*
 * Checks, under Robolectric, what LocationWrapper reports to NativeEngine from a fresh
 * GameActivity. Two checks with no last known fix both end in onLocationNotFound: the first runs
 * with GoogleApiClient.serviceError set to 1 and the second with it set to 0. Once the shadow
 * LocationManager holds a GPS fix, the next check reports that fix through onLocationFound.
 */
package com.lorbeza.framework.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class LocationWrapperTest {
	@Test
	public void reportsLastKnownLocationElseNotFound() {
		TestSupport.reset();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		GoogleApiClient.serviceError = 1;
		new LocationWrapper(activity).checkLocation();
		GoogleApiClient.serviceError = 0;
		new LocationWrapper(activity).checkLocation();
		// Runs the tasks queued on the main looper, so that reports posted there are counted too.
		ShadowLooper.idleMainLooper();
		assertEquals(2, NativeEngine.calls("LocationWrapper.onLocationNotFound").size());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(-73.5673);
		fix.setLatitude(45.5017);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		new LocationWrapper(activity).checkLocation();
		ShadowLooper.idleMainLooper();
		// Coordinates arrive as strings, longitude before latitude: the fix set to -73.5673 and
		// 45.5017 comes back as those two texts.
		assertArrayEquals(new Object[] {"-73.5673", "45.5017"}, NativeEngine.last("LocationWrapper.onLocationFound"));
	}
}
