/*
 * Passes every broadcast this receiver gets on to two other receivers, each loaded and called by
 * reflection. Each call runs in its own try block, so an absent class or a failure in one is
 * logged and the other is still called.
 */
package com.lorbeza.engine.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Method;

public class InstallTrackersReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Class<?> HasOffersTrackerClass = Class.forName("com.tune.TuneTracker");
            // newInstance needs an accessible no-argument constructor; getDeclaredMethod then
            // finds onReceive only if that class declares it itself.
            Object hasOffersTrackerObject = HasOffersTrackerClass.newInstance();
            Class[] args = new Class[2];
            args[0] = Context.class;
            args[1] = Intent.class;
            Method onReceiveMethod = HasOffersTrackerClass.getDeclaredMethod("onReceive", args);
            onReceiveMethod.invoke(hasOffersTrackerObject, context, intent);

            Log.d("LorbezaSDK/JNI", "hasOffersTracker.onReceive called");
        } catch (ReflectiveOperationException e) {
            Log.d("LorbezaSDK/JNI", "hasOffersTracker.onReceive error");
        }

        try {
            Class<?> TapjoyTrackerClass = Class.forName("com.tapjoy.InstallReferrerReceiver");
            Object TapjoyTrackerObject = TapjoyTrackerClass.newInstance();
            Class[] args = new Class[2];
            args[0] = Context.class;
            args[1] = Intent.class;
            Method onReceiveMethod = TapjoyTrackerClass.getDeclaredMethod("onReceive", args);
            onReceiveMethod.invoke(TapjoyTrackerObject, context, intent);
            Log.d("LorbezaSDK/JNI", "TapjoyTracker.onReceive called");
        } catch (ReflectiveOperationException e) {
            Log.d("LorbezaSDK/JNI", "TapjoyTracker.onReceive error");
        }   
    }
}
