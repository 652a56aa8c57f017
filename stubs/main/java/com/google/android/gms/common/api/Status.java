// Stand-in for Google Play services' call status: 0 is success, any other code names the failure.
package com.google.android.gms.common.api;

public final class Status {
	private final int m_statusCode;

	public Status(int statusCode) {
		m_statusCode = statusCode;
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public boolean isSuccess() {
		return m_statusCode == 0;
	}
}
