// Stand-in for Tapjoy's install referrer receiver, which InstallTrackersReceiver reaches by name: it
// logs and records the install broadcast's referrer (Tapjoy.calls("installReferrer")).
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Tapjoy.record("installReferrer", intent.getStringExtra("referrer"));
	}
}
