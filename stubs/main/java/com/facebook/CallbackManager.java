// Stand-in for Facebook's Android SDK: hands the answer of a Facebook screen (started for result by
// LoginManager, ShareDialog or GameRequestDialog) to the callback registered for its request code.
// A run or test answers as the screen would, with these Intent extras:
//   RESULT_OK: from the login screen EXTRA_ACCESS_TOKEN (String) and EXTRA_PERMISSIONS (String[], all
//     that the token holds); from the share screen EXTRA_POST_ID (String, may be left out) -> onSuccess
//   EXTRA_ERROR (String, the message), whatever the result code -> onError
//   any other answer (RESULT_CANCELED) -> onCancel
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stand_in.ACCESS_TOKEN";
    public static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.PERMISSIONS";
    public static final String EXTRA_POST_ID = "com.facebook.stand_in.POST_ID";
    public static final String EXTRA_ERROR = "com.facebook.stand_in.ERROR";

    /** Reads a screen's successful answer into the result its callback gets. */
    public interface Reader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Registration<?>> m_registrations = new HashMap<Integer, Registration<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Replaces what was registered for requestCode. */
    public synchronized <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Reader<RESULT> reader) {
        m_registrations.put(requestCode, new Registration<RESULT>(callback, reader));
    }

    /** Returns false when nothing is registered for requestCode. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration;
        synchronized (this) {
            registration = m_registrations.get(requestCode);
        }
        if (registration == null) {
            return false;
        }
        registration.answer(resultCode, data);
        return true;
    }

    private static final class Registration<RESULT> {
        private final FacebookCallback<RESULT> m_callback;
        private final Reader<RESULT> m_reader;

        Registration(FacebookCallback<RESULT> callback, Reader<RESULT> reader) {
            m_callback = callback;
            m_reader = reader;
        }

        void answer(int resultCode, Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            if (error != null) {
                m_callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                m_callback.onSuccess(m_reader.read(data));
            } else {
                m_callback.onCancel();
            }
        }
    }
}
