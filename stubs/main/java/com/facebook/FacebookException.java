// Stand-in for Facebook's Android SDK: the error a Facebook screen answers with.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
