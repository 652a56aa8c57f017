// Stand-in for Google Play Games' screen result codes: a Games screen answers RESULT_SIGN_OUT when the
// player signed out from it.
package com.google.android.gms.games;

import android.app.Activity;

public final class GamesActivityResultCodes {
	public static final int RESULT_SIGN_OUT = Activity.RESULT_FIRST_USER + 1;
}
