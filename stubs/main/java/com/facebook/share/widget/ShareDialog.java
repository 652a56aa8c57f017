// Stand-in for Facebook's Android SDK: starts Facebook's share screen for result under request code
// 64207 (an Intent with ACTION_SHARE and the link in EXTRA_LINK). The screen's answer (see
// CallbackManager) comes back through the CallbackManager with its post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final String EXTRA_LINK = "com.facebook.stand_in.LINK";
    private static final int REQUEST_CODE = 64207;
    private final Activity m_activity;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    /** The stand-in's share screen shows links. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, new CallbackManager.Reader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data != null ? data.getStringExtra(CallbackManager.EXTRA_POST_ID) : null);
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE).putExtra(EXTRA_LINK, String.valueOf(content.getContentUrl()));
        m_activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
