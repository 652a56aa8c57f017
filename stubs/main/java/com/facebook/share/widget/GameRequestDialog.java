// Stand-in for Facebook's Android SDK: starts Facebook's game-request screen for result under request
// code 64210 (an Intent with ACTION_GAME_REQUEST, the message in EXTRA_MESSAGE and the recipients in
// EXTRA_RECIPIENTS). The screen's answer (see CallbackManager) comes back through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.stand_in.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "com.facebook.stand_in.MESSAGE";
    public static final String EXTRA_RECIPIENTS = "com.facebook.stand_in.RECIPIENTS";
    private static final int REQUEST_CODE = 64210;
    private final Activity m_activity;

    /** A sent game request. */
    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Reader<Result>() {
            @Override
            public Result read(Intent data) {
                return new Result();
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_MESSAGE, content.getMessage())
                .putExtra(EXTRA_RECIPIENTS, content.getRecipients().toArray(new String[0]));
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
