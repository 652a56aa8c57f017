package com.lorbeza.framework.store.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener of each broadcast it is registered for (Store registers it for the billing
 * service's com.android.vending.billing.PURCHASES_UPDATED).
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener m_listener;

	public IabBroadcastReceiver(IabBroadcastListener listener) {
		m_listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		m_listener.receivedBroadcast();
	}
}
