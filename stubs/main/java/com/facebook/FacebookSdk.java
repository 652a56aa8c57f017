// Stand-in for Facebook's Android SDK (served only in a form this build can't use; its screens need
// Facebook's app or servers): the SDK's start. It counts the starts, so a run or test can read that
// (and how often) the SDK was initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static int s_initializations = 0;

    public static synchronized void sdkInitialize(Context applicationContext) {
        s_initializations++;
    }

    /** How many times sdkInitialize was called in this process. */
    public static synchronized int getInitializationCount() {
        return s_initializations;
    }
}
