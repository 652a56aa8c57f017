// Stand-in for Tapjoy's SDK (an ad service, not served here and not rebuilt). connect succeeds for a
// non-empty SDK key and fails otherwise. Events, purchases, the user id, the GCM sender, the debug
// flag, completed actions and activity starts and stops are logged and recorded: a run or test reads
// them with calls(name). A run or test names the placements for which the ad server has no content
// in placementsWithoutContent; reset() puts everything back to a fresh start.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Tapjoy {
	static final String TAG = "Tapjoy";
	private static final List<Object[]> s_calls = new ArrayList<Object[]>();
	private static volatile boolean s_connected = false;

	/** Placements for which the ad server has no content. */
	public static final Set<String> placementsWithoutContent = Collections.synchronizedSet(new HashSet<String>());

	public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
		s_connected = sdkKey != null && !sdkKey.isEmpty();
		Log.d(TAG, "connect " + flags + (s_connected ? ": connected" : ": no SDK key, not connected"));
		if (s_connected) {
			listener.onConnectSuccess();
		} else {
			listener.onConnectFailure();
		}
	}

	static boolean isConnected() {
		return s_connected;
	}

	public static void setGcmSender(String sender) {
		record("setGcmSender", sender);
	}

	public static void setDebugEnabled(boolean enabled) {
		record("setDebugEnabled", enabled);
	}

	public static void actionComplete(String actionId) {
		record("actionComplete", actionId);
	}

	public static void setUserID(String userId) {
		record("setUserID", userId);
	}

	public static void trackEvent(String type) {
		record("trackEvent", type);
	}

	public static void trackEvent(String type, long value) {
		record("trackEvent", type, value);
	}

	public static void trackEvent(String ue, String type, long value) {
		record("trackEvent", ue, type, value);
	}

	public static void trackEvent(String ue, String type, String subject, String value) {
		record("trackEvent", ue, type, subject, value);
	}

	public static void trackEvent(String ue, String type, String subject, String subject2, Map<String, Long> params) {
		record("trackEvent", ue, type, subject, subject2, params);
	}

	public static void trackPurchase(String response, String purchaseData, String dataSignature, String extra) {
		record("trackPurchase", response, purchaseData, dataSignature, extra);
	}

	public static void onActivityStart(Activity activity) {
		record("onActivityStart", activity);
	}

	public static void onActivityStop(Activity activity) {
		record("onActivityStop", activity);
	}

	static synchronized void record(String name, Object... args) {
		Log.d(TAG, name + Arrays.deepToString(args));
		Object[] call = new Object[args.length + 1];
		call[0] = name;
		System.arraycopy(args, 0, call, 1, args.length);
		s_calls.add(call);
	}

	/** The arguments of each recorded call of name, oldest first. */
	public static synchronized List<List<Object>> calls(String name) {
		List<List<Object>> found = new ArrayList<List<Object>>();
		for (Object[] call : s_calls) {
			if (call[0].equals(name)) {
				found.add(Arrays.asList(Arrays.copyOfRange(call, 1, call.length)));
			}
		}
		return found;
	}

	public static synchronized void reset() {
		s_calls.clear();
		s_connected = false;
		placementsWithoutContent.clear();
		TJPlacement.forgetAll();
	}
}
