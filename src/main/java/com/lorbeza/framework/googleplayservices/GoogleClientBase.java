/*
 * Shared state and contract for a Google sign-in client: subclasses track m_authStatus and the
 * client id, and report login outcomes through the native onAuthentificationComplete.
 */
package com.lorbeza.framework.googleplayservices;

public abstract class GoogleClientBase {
	protected AuthStatus m_authStatus;
	protected String m_googleClientId;
	protected enum AuthStatus {
		authUnknown,
	    authGranted,
	    authRejected
	}

	public abstract GoogleClient getClient();

	public abstract void login();

	protected abstract void authenticationSuccessful();

	public native void onAuthentificationComplete(boolean p_success, String p_userId, String p_authCode);

	public abstract void disconnect();

	public abstract void logOut();

	public abstract boolean isConnectedToSystem();
}
