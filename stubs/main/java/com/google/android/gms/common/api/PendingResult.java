// Stand-in for Google Play services' pending result: the stand-in's calls finish at once and keep their
// result here; await hands it back, and a result callback gets it later on the UI thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public R await() {
		return m_result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(m_result);
			}
		});
	}
}
