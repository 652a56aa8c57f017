// Stand-in for Google Play services' API handle (the Play services app is not on these machines): it
// names an API that a GoogleApiClient asks for, and whether that API needs a signed-in Google account.
package com.google.android.gms.common.api;

public final class Api {
	final boolean needsAccount;

	public Api(boolean needsAccount) {
		this.needsAccount = needsAccount;
	}
}
