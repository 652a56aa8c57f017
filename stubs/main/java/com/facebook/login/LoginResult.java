// Stand-in for Facebook's Android SDK: a successful login; its token is then the current one.
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
