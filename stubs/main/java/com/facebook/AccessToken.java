// Stand-in for Facebook's Android SDK: an access token and the permissions it holds. The current
// token is kept in memory; the login screen's answer sets it (LoginManager) and logOut clears it.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static volatile AccessToken s_current = null;

    private final String m_token;
    private final Set<String> m_permissions;

    public AccessToken(String token, Collection<String> permissions) {
        m_token = token;
        m_permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }

    /** Facebook's servers can't be reached from this stand-in: the current token stays as it is. */
    public static void refreshCurrentAccessTokenAsync() {
    }

    public String getToken() {
        return m_token;
    }

    public Set<String> getPermissions() {
        return m_permissions;
    }
}
