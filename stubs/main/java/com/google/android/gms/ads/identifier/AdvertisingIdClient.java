// Stand-in for Google Play services' advertising id client (the Play services app is not on these
// machines): the device's advertising id is made once and kept, and ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
	private static String s_deviceAdvertisingId = null;

	public static final class Info {
		private final String m_id;

		Info(String id) {
			m_id = id;
		}

		public String getId() {
			return m_id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return false;
		}
	}

	public static synchronized Info getAdvertisingIdInfo(Context context) {
		if (s_deviceAdvertisingId == null) {
			s_deviceAdvertisingId = UUID.randomUUID().toString();
		}
		return new Info(s_deviceAdvertisingId);
	}
}
