// Stand-in for Google Play services' API client (the Play services app is not on these machines): connect
// answers later on the UI thread, onConnected when the device has a signed-in Google account for the
// APIs and scopes asked (or they need none), else onConnectionFailed with SIGN_IN_REQUIRED. A run or test
// plays the device's part: deviceAccount (the sign-in screen sets it), serviceError and suspend.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {
	/** The Google account signed in on the device, null when none is. */
	public static volatile String deviceAccount = null;
	/** The error that the device's Play services answers every connection with, 0 for none. */
	public static volatile int serviceError = 0;

	private final Context m_context;
	private final boolean m_needsAccount;
	private final List<ConnectionCallbacks> m_callbacks;
	private final List<OnConnectionFailedListener> m_failedListeners;
	private boolean m_connecting = false;
	private boolean m_connected = false;
	private String m_account = null;

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context m_context;
		private boolean m_needsAccount = false;
		private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			m_context = context;
		}

		public Builder addApi(Api api) {
			m_needsAccount |= api.needsAccount;
			return this;
		}

		/** A scope is granted by an account, so asking for one needs a signed-in account. */
		public Builder addScope(String scope) {
			m_needsAccount = true;
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private GoogleApiClient(Builder builder) {
		m_context = builder.m_context;
		m_needsAccount = builder.m_needsAccount;
		m_callbacks = builder.m_callbacks;
		m_failedListeners = builder.m_failedListeners;
	}

	public synchronized void connect() {
		if (m_connecting || m_connected) {
			return;
		}
		m_connecting = true;
		post(new Runnable() {
			public void run() {
				answerConnect();
			}
		});
	}

	private void answerConnect() {
		String account = deviceAccount;
		int error = serviceError;
		if (error == 0 && m_needsAccount && account == null) {
			error = ConnectionResult.SIGN_IN_REQUIRED;
		}
		synchronized (this) {
			if (!m_connecting) {
				return; // disconnected meanwhile
			}
			m_connecting = false;
			m_connected = error == 0;
			m_account = m_connected && m_needsAccount ? account : null;
		}
		if (error != 0) {
			for (OnConnectionFailedListener listener : m_failedListeners) {
				listener.onConnectionFailed(new ConnectionResult(error));
			}
		} else {
			for (ConnectionCallbacks callbacks : m_callbacks) {
				callbacks.onConnected(null);
			}
		}
	}

	public synchronized void disconnect() {
		m_connecting = false;
		m_connected = false;
		m_account = null;
	}

	public synchronized boolean isConnected() {
		return m_connected;
	}

	public synchronized boolean isConnecting() {
		return m_connecting;
	}

	/** Play services drops the connection for cause (a run or test plays this); the callbacks hear it on the UI thread. */
	public void suspend(final int cause) {
		disconnect();
		post(new Runnable() {
			public void run() {
				for (ConnectionCallbacks callbacks : m_callbacks) {
					callbacks.onConnectionSuspended(cause);
				}
			}
		});
	}

	/** The account this client is connected with, null when not connected or its APIs need none. */
	public synchronized String getAccountName() {
		return m_account;
	}

	public Context getContext() {
		return m_context;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
