/*
 * Receives an activity result for the request code it was registered under.
 */
package com.lorbeza.engine.application;

import android.content.Intent;

public interface IActivityResultCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
