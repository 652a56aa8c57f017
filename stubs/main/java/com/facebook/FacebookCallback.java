// Stand-in for Facebook's Android SDK: what a login, share or game-request screen's answer is handed to.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
