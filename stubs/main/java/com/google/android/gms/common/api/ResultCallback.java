// Stand-in for Google Play services' result callback: gets a PendingResult's result on the UI thread.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
