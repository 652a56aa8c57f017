/*
 * Registers itself as the current activity in ActivityManager and passes every lifecycle callback,
 * after the superclass step, to each listener registered there. It sends activity results to the
 * callback registered under their request code. Its content is one FrameLayout, on which overlay
 * views are placed by absolute pixel position. The result callbacks are static, so they outlive a
 * recreated activity.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's activity. It tells the state listeners of each lifecycle step, hands activity results
 * to the callback registered for their request code, and lays overlay views over the game.
 */
public class GameActivity extends Activity {
	/**
	 * One callback per request code, kept across a recreation of the activity.
	 */
	private static final Map<Integer, IActivityResultCallback> s_resultCallbacks = new HashMap<Integer, IActivityResultCallback>();
	private FrameLayout m_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setActivity overwrites it: an earlier non-null activity means this one
		// replaces it, so only then do listeners get onRecreate, and the first creation tells
		// nobody.
		boolean recreated = ActivityManager.getActivity() != null;
		ActivityManager.setActivity(this);

		// Each creation starts with a fresh, empty layout; views added to an earlier activity's
		// layout are not moved over.
		m_layout = new FrameLayout(this);
		setContentView(m_layout);

		if (recreated) {
			for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
				listener.onRecreate();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (IActivityStateListener listener : ActivityManager.getActivityStateListeners()) {
			listener.onDestroy();
		}
	}

	/**
	 * A second callback for the same request code replaces the first.
	 */
	public void addActivityResultCallback(int requestCode, IActivityResultCallback callback) {
		synchronized (s_resultCallbacks) {
			s_resultCallbacks.put(requestCode, callback);
		}
	}

	public void removeActivityResultCallback(int requestCode) {
		synchronized (s_resultCallbacks) {
			s_resultCallbacks.remove(requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IActivityResultCallback callback;
		synchronized (s_resultCallbacks) {
			// Only the lookup is locked, so the callback runs outside the lock; it stays
			// registered after the call, and a result with no callback is ignored.
			callback = s_resultCallbacks.get(requestCode);
		}
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Lays view over the game at (x, y), in pixels, with the given size.
	 */
	public void addView(View view, int x, int y, int width, int height) {
		m_layout.addView(view, placement(x, y, width, height));
	}

	/**
	 * Replaces the view's placement; the view must already be in this activity's layout.
	 */
	public void moveView(View view, int x, int y, int width, int height) {
		view.setLayoutParams(placement(x, y, width, height));
	}

	public void removeView(View view) {
		m_layout.removeView(view);
	}

	private static FrameLayout.LayoutParams placement(int x, int y, int width, int height) {
		// Example: (10, 20, 100, 50) puts the view's top-left corner 10 px from the left edge and
		// 20 px from the top, sized 100 by 50.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = x;
		params.topMargin = y;
		return params;
	}
}
