// Stand-in for Facebook's Android SDK: app event logging. Nothing is sent (Facebook's servers can't
// be reached); it keeps whether the app is active, for a run or test to read.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static volatile boolean s_active = false;

    public static void activateApp(Context context) {
        s_active = true;
    }

    public static void activateApp(Context context, String applicationId) {
        s_active = true;
    }

    public static void deactivateApp(Context context) {
        s_active = false;
    }

    public static boolean isActivated() {
        return s_active;
    }
}
