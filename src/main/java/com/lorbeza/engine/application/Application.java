package com.lorbeza.engine.application;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The engine's Java helpers: logging, the UI thread and the debug flag.
 */
public class Application {
	private static final String TAG = "LorbezaSDK/JNI";
	private static Handler s_handler = null;

	/**
	 * Logs a String.format message; a message without arguments is logged as it is.
	 */
	public static void trace(String format, Object... args) {
		Log.d(TAG, args.length == 0 ? format : String.format(format, args));
	}

	public static void runInUiThread(Runnable runnable) {
		getHandler().post(runnable);
	}

	public static synchronized Handler getHandler() {
		if (s_handler == null) {
			s_handler = new Handler(Looper.getMainLooper());
		}
		return s_handler;
	}

	public static boolean isDebug() {
		return (ActivityManager.getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
