// Stand-in for Google Play services' OAuth token source (the Play services app is not on these machines):
// a fresh token for the Google account signed in on the device, GoogleAuthException for any other account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String account, String scope) throws IOException, GoogleAuthException {
		if (account == null || !account.equals(GoogleApiClient.deviceAccount)) {
			throw new GoogleAuthException("Account not signed in on this device: " + account);
		}
		return UUID.randomUUID().toString();
	}
}
