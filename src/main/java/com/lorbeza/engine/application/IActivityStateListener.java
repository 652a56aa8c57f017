package com.lorbeza.engine.application;

/**
 * Told of each lifecycle step of the GameActivity; onRecreate when a new activity replaces an
 * earlier one.
 */
public interface IActivityStateListener {
	void onRecreate();
	void onStart();
	void onRestart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
}
