// Stand-in for Google Play services' connection outcome: its error code, and for SIGN_IN_REQUIRED and
// RESOLUTION_REQUIRED a resolution, the sign-in screen started for result.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int RESOLUTION_REQUIRED = 6;
	/** The action of the sign-in screen's intent. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private final int m_errorCode;

	public ConnectionResult(int errorCode) {
		m_errorCode = errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (m_errorCode != SIGN_IN_REQUIRED && m_errorCode != RESOLUTION_REQUIRED) {
			throw new IntentSender.SendIntentException(this + " has no resolution");
		}
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + m_errorCode + "}";
	}
}
