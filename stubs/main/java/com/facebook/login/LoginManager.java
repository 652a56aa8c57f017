// Stand-in for Facebook's Android SDK: starts Facebook's login screen for result under request code
// 64206 (an Intent with ACTION_LOGIN, the asked permissions in EXTRA_REQUESTED and EXTRA_PUBLISH
// telling publish from read permissions). The screen's answer (see CallbackManager) comes back
// through the CallbackManager; a successful login makes its token current, logOut clears it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String EXTRA_REQUESTED = "com.facebook.stand_in.REQUESTED";
    public static final String EXTRA_PUBLISH = "com.facebook.stand_in.PUBLISH";
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager s_instance = new LoginManager();

    public static LoginManager getInstance() {
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Reader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                AccessToken token = new AccessToken(data.getStringExtra(CallbackManager.EXTRA_ACCESS_TOKEN),
                        Arrays.asList(data.getStringArrayExtra(CallbackManager.EXTRA_PERMISSIONS)));
                AccessToken.setCurrentAccessToken(token);
                return new LoginResult();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, false);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, true);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Activity activity, Collection<String> permissions, boolean publish) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_REQUESTED, permissions.toArray(new String[0]))
                .putExtra(EXTRA_PUBLISH, publish);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
