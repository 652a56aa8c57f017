/*
 * Signs the player in to Google Play Games and reports the outcome through the native
 * onAuthentificationComplete inherited from GoogleClientBase. login connects the GoogleApiClient;
 * onConnected then marks the status granted and starts ServerAuthCodeTask. That task fetches a
 * server auth code off the main thread and reports success with the player id and code. When
 * connecting needs user sign-in, onConnectionFailed launches the resolution under
 * GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE, and the constructor's activity-result callback
 * reconnects on RESULT_OK or reports failure. Every failure path except disconnect sets
 * m_authStatus to authRejected before reporting.
 */
package com.lorbeza.framework.googleplayservices;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.engine.application.StringUtils;

import java.util.Arrays;

public class GoogleClient extends GoogleClientBase implements 
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient m_client;
    static final int RC_SIGN_IN = 9001;
	static final int GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE = 9009;
	

    public GoogleClient(String appId)
	{		
		m_authStatus = AuthStatus.authUnknown;
		m_googleClientId = appId;
		// Built once and kept for the object's life; login, disconnect and logOut all act on this
		// same client.
		m_client = new GoogleApiClient.Builder(ActivityManager.getActivity())
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		
		// Registered once, here; receives the outcome of the sign-in resolution started by
		// onConnectionFailed.
		ActivityManager.getActivity().addActivityResultCallback(GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE, 
				new IActivityResultCallback() 
                {
                    @Override
                    public void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
                    {
                    	Application.trace("Google login onActivityResult. ResultCode : " + p_resultCode);
                    	if (p_resultCode == Activity.RESULT_OK)
                    	{
                    		// Successfully "signed in".
                            // Start the automatic connect flow
                            if (!m_client.isConnecting() && !m_client.isConnected()) 
                            {
                            	m_client.connect();
                            } 
                        } 
                    	else
                        {
                    		synchronized(m_authStatus)
                    		{
                    			m_authStatus = AuthStatus.authRejected;
                    		}
                            // Failure reports an empty user id and auth code.
                            onAuthentificationComplete(false, "", "");
                        }
                    }
                });
	}

	@Override
	protected void authenticationSuccessful()
	{
		// Fetches the server auth code for a client that is already connected.
		new ServerAuthCodeTask().execute();
	}
	
	@Override
	public void login() 
	{
		// Already connected, stop here.
		if (m_client.isConnected())
		{
			// When the client is already connected, no connection callback will fire, so the
			// status is set and the auth code fetched here directly.
			synchronized(m_authStatus)
    		{
				m_authStatus = AuthStatus.authGranted;
    		}
			authenticationSuccessful();
		}
		else
		{
			Application.trace("Google login authenticatePlayer - connecting to google play services.");
        	try 
        	{
        		// The result arrives asynchronously through onConnected or onConnectionFailed.
        		m_client.connect();
        	}
        	catch (Exception exc)
        	{
        		synchronized(m_authStatus)
        		{
        			m_authStatus = AuthStatus.authRejected;
        		}
        		Application.trace(exc.toString() + Arrays.toString(exc.getStackTrace()) + exc.getMessage());
        		onAuthentificationComplete(false, "", "");
        	}
		}
	}

	@Override
	public void disconnect()
	{
		m_client.disconnect();
		// Unlike logOut, this also tells native code the player is no longer authenticated;
		// m_authStatus is left unchanged.
		onAuthentificationComplete(false, "", "");
		Application.trace("GoogleAchievement User most likely signed out from the leaderboard or achievement view");
	}

	@Override
	public void logOut()
	{
		// Disconnects without notifying native code or changing m_authStatus.
		m_client.disconnect();
	}

	@Override
	public boolean isConnectedToSystem()
	{
		return m_client.isConnected();
	}
	
	public GoogleApiClient getGoogleApiClient()
	{
		return m_client;
	}

	@Override
	public GoogleClient getClient()
	{
		return this;
	}
	
    private class ServerAuthCodeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... arg0) {
            // start await for the call and then return serverAuthCode
        	Games.GetServerAuthCodeResult lResult = Games.getGamesServerAuthCode(m_client,m_googleClientId).await();
            String lServerAuthCode = null;
            // A failed status leaves the code null.
            if (lResult.getStatus().isSuccess())
            {
            	lServerAuthCode = lResult.getCode();
            }
            return lServerAuthCode;
        }
        
        @Override
        protected void onPostExecute(String p_serverAuthCode)
        {
        	// Still reported as success: the player is connected, just without a player id or auth
        	// code.
        	if ( StringUtils.isNullOrEmpty(p_serverAuthCode))
        	{
        		onAuthentificationComplete(true, "","");
        	}
        	else
        	{
                // onPostExecute runs on the main thread, where the player id is read from the
                // connected client.
                onAuthentificationComplete(true, Games.Players.getCurrentPlayerId(m_client), p_serverAuthCode);
            }
	    }
    }

	@Override
	public void onConnected(Bundle arg0)
	{
		synchronized(m_authStatus)
		{
			m_authStatus = AuthStatus.authGranted;
		}
        new ServerAuthCodeTask().execute();
		
	}

	@Override
	public void onConnectionSuspended(int cause) 
	{
		// The cause text only feeds the trace; every cause leads to the same rejection.
		String lCause = "unknown.";
		if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) 
		{
			lCause = "network lost.";
		} 
		else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) 
		{
			lCause = "service disconnected.";
		} 

		Application.trace("GoogleApiClient onConnectionSuspended, cause : " + lCause);
		
		// Mark authentication as rejected and notify the native side.
		synchronized(m_authStatus)
		{
			m_authStatus = AuthStatus.authRejected;
		}
		onAuthentificationComplete(false, "", "");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult result)
	{
		Application.trace("GoogleApiClient onConnectionFailed : " + result.toString() + " Error Code : " + result.getErrorCode());
		// Only these two error codes get a user-facing resolution; any other error is treated as a
		// final rejection.
		if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED)
		{
			try
            {
				// The result returns through the callback the constructor registered under this
				// same request code.
				result.startResolutionForResult(ActivityManager.getActivity(), GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE);
            }
            catch (IntentSender.SendIntentException error)
            {
            	Application.trace("GoogleApiClient startResolutionForResult : " + error.toString());
            	synchronized(m_authStatus)
            	{
            		m_authStatus = AuthStatus.authRejected;
            	}
            	onAuthentificationComplete(false, "", "");
            }
		}
		else
		{
			// Mark authentication as rejected and notify the native side.
			synchronized(m_authStatus)
			{
				m_authStatus = AuthStatus.authRejected;
			}
			onAuthentificationComplete(false, "", "");
		}		
	}
}
