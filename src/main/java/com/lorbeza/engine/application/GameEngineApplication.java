/*
 * Starts app-wide services when the process is created. It reads three string values from the
 * manifest's meta-data, sets up an SDK reached only by reflection, creates a second manager by
 * reflection, and then sets up remote notifications. The two reflection steps sit in separate try
 * blocks, so a missing class or any failure in one is logged and startup goes on. Inside the first
 * block, any failure skips the rest of that block, including starting the registration service.
 */
package com.lorbeza.engine.application;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.lorbeza.framework.notification.remote.RemoteNotificationManager;

import java.lang.reflect.Method;

public class GameEngineApplication extends MultiDexApplication {

    /**
     * These are filled from the manifest in onCreate, and each stays null if its key is absent.
     */
    private static String HELPSHIFT_API_KEY = null;
    private static String HELPSHIFT_DOMAIN_NAME = null;
    private static String HELPSHIFT_APP_ID = null;

    /**
     * Returns the value stored under metaInfo in the application's meta-data bundle. It returns
     * null when there is no bundle, the key is missing, or the package lookup fails.
     * Bundle.getString also yields null for a key whose value is not a string.
     */
    public String getMetadataFromAndroidManifest(String metaInfo) {
        // Read the given meta-data value from AndroidManifest
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                Log.d("GameEngineApplication", "meta-data " + metaInfo + " " + appInfo.metaData.getString(metaInfo) + " found");
                return appInfo.metaData.getString(metaInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("GameEngineApplication", "PackageManager not found");
        }
        Log.d("GameEngineApplication", "meta-date " + metaInfo + " can't be found in manifest");
        return null;
    }

    @Override
    public void onCreate()
    {
        HELPSHIFT_API_KEY = getMetadataFromAndroidManifest("HelpshiftApiKey");
        HELPSHIFT_DOMAIN_NAME = getMetadataFromAndroidManifest("HelpshiftDomainName");
        HELPSHIFT_APP_ID = getMetadataFromAndroidManifest("HelpshiftAppID");

        try {
            // Helpshift is accessed through Java reflection

            Class<?> installConfigClass = Class.forName("com.helpshift.InstallConfig");
            Class<?> builderClass = Class.forName("com.helpshift.InstallConfig$Builder");
            // This needs an accessible no-argument constructor on the builder; build() is then
            // called without setting any option.
            Object builderInstance = builderClass.newInstance();

            // Build the install configuration
            Method buildMethod = builderClass.getMethod("build");
            Object installConfig = buildMethod.invoke(builderInstance);

            Class<?> coreClass = Class.forName("com.helpshift.Core");
            Class<?> allClass = Class.forName("com.helpshift.All");
            Class<?> apiProvider = Class.forName("com.helpshift.Core$ApiProvider");

            // Initialize Core with the All api provider
            Class[] initArgs = new Class[1];
            initArgs[0] = apiProvider;
            Method initMethod = coreClass.getMethod("init", initArgs);
            Method getInstanceMethod = allClass.getDeclaredMethod("getInstance");
            // init receives the object returned by All.getInstance().
            initMethod.invoke(coreClass, getInstanceMethod.invoke(allClass));

            // Install Helpshift with the manifest values and the install configuration
            Class[] installArgs = new Class[5];
            installArgs[0] = android.app.Application.class;
            installArgs[1] = String.class;
            installArgs[2] = String.class;
            installArgs[3] = String.class;
            installArgs[4] = installConfigClass;
            Method installMethod = coreClass.getMethod("install", installArgs);
            // The three manifest values are passed as they are, nulls included.
            installMethod.invoke(coreClass, this, HELPSHIFT_API_KEY, HELPSHIFT_DOMAIN_NAME, HELPSHIFT_APP_ID, installConfig);

            Log.d("LorbezaSDK/JNI", "Helpshift initialisation succeeded");

            // Needed to use Helpshift notifications
            Class<?> helpshiftRegistrationIntentService = Class.forName("com.lorbeza.framework.helpshift.HelpshiftRegistrationIntentService");

            // The service is started only after install returned without throwing, because it
            // shares the try block.
            Intent intent = new Intent(this, helpshiftRegistrationIntentService);
            intent.putExtra("tokenIntent", "register");
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("LorbezaSDK/JNI", "Helpshift initialisation failed");
        }

        try {
            Class<?> hasoffers = Class.forName("com.lorbeza.framework.hasoffers.HasOffersManager");
            // Looks up a public create(GameEngineApplication) and invokes it with a null receiver;
            // any failure is only printed.
            Method method = hasoffers.getMethod("create", GameEngineApplication.class);
            method.invoke(null, this);
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onCreate();
		// Create instance of <RemoteNotificationManager> for remote notifications
		RemoteNotificationManager.createInstance(this);
		RemoteNotificationManager.instance().initialize(this);
    }
}
