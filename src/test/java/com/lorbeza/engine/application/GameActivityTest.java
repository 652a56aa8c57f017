/*
 * Drives one GameActivity through Robolectric to check the application's startup, lifecycle
 * reporting to ActivityManager listeners, overlay placement, routing of activity results by
 * request code, and recreation. A Recorder appends one name per callback to the shared m_events
 * list, so the order of lifecycle calls can be compared as a plain list. The test clears that list
 * just before recreating, so the last checks see only the recreation's events.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * Filled by Recorder and read by the test; being an instance field, it starts empty for each
	 * test instance.
	 */
	private final List<String> m_events = new ArrayList<String>();

	/**
	 * Each callback adds one fixed name, so assertions compare strings and their positions.
	 */
	private class Recorder implements IActivityStateListener {
		public void onRecreate() { m_events.add("recreate"); }
		public void onStart() { m_events.add("start"); }
		public void onRestart() { m_events.add("restart"); }
		public void onResume() { m_events.add("resume"); }
		public void onPause() { m_events.add("pause"); }
		public void onStop() { m_events.add("stop"); }
		public void onDestroy() { m_events.add("destroy"); }
	}

	@Before
	public void setUp() {
		// ActivityManager keeps its listeners and current activity statically, so they are cleared
		// here along with the engine's recorded calls.
		TestSupport.reset();
	}

	@Test
	public void appStartsPlacesOverlaysHandsOnResultsAndRecreates() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameEngineApplication);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The application is expected to have created a notification channel with this id by the
		// time the test runs.
		assertNotNull(nm.getNotificationChannel("default_channel"));

		// Registered before the activity is built, so its first start and resume are recorded.
		ActivityManager.addActivityStateListener(new Recorder());
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = controller.get();
		assertSame(activity, ActivityManager.getActivity());
		// setup() also creates the activity, but no event is expected for creation: only start and
		// then resume.
		assertEquals(List.of("start", "resume"), m_events);

		View overlay = new View(activity);
		activity.addView(overlay, 10, 20, 300, 200);
		FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		// addView takes left, top, width and height, with the position carried in the margins:
		// (10, 20, 300, 200) gives leftMargin 10, topMargin 20, width 300 and height 200.
		assertEquals(List.of(10, 20, 300, 200), List.of(placed.leftMargin, placed.topMargin, placed.width, placed.height));
		activity.moveView(overlay, 5, 6, 70, 80);
		FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) overlay.getLayoutParams();
		assertEquals(List.of(5, 6, 70, 80), List.of(moved.leftMargin, moved.topMargin, moved.width, moved.height));
		activity.removeView(overlay);
		assertEquals(null, overlay.getParent());

		final List<Object> results = new ArrayList<Object>();
		activity.addActivityResultCallback(42, new IActivityResultCallback() {
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add(requestCode);
				results.add(resultCode);
				results.add(data.getStringExtra("picked"));
			}
		});
		Intent request = new Intent("pick");
		// Request code 42 matches the callback registered above, so the result delivered next
		// reaches it with its code, result code and the "picked" extra.
		activity.startActivityForResult(request, 42);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("picked", "file"));
		assertEquals(List.of(42, Activity.RESULT_OK, "file"), results);

		m_events.clear();
		controller.recreate();
		assertNotSame(activity, ActivityManager.getActivity());
		assertTrue(m_events.toString(), m_events.contains("recreate"));
		// The old activity's destroy must be followed directly by onRecreate, with no event
		// between them.
		assertEquals(m_events.indexOf("destroy") + 1, m_events.indexOf("recreate"));
	}
}
