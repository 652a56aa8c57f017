/*
 * Bridges Facebook login, permission requests, Graph GET requests, link sharing and game requests
 * to native code. Each public method starts an SDK flow or an HTTP request, and the outcome comes
 * back later through one of the native methods at the end of the class. Before showing its UI,
 * every login or dialog flow registers this object for an activity request code. The host activity
 * then routes the result to onActivityResult, which hands it to the shared CallbackManager, and
 * that fires the FacebookCallback the flow registered. The share and game-request methods treat
 * the presence of a current access token as an open session.
 */
package com.lorbeza.framework.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.engine.application.IActivityStateListener;
import com.lorbeza.framework.network.RestCallback;
import com.lorbeza.framework.network.RestRequest;
import com.lorbeza.framework.network.RestResult;

import java.util.Arrays;

/**
 * The constructor registers each instance as an activity state listener, so the engine drives SDK
 * initialization on recreate and app-event activation on resume and pause.
 */
public class FacebookWrapper implements IActivityResultCallback, IActivityStateListener
{
    // CallBack strings
    private final static String SUCCESS_STRING = "success_callback";
    /**
     * Login and both dialogs report their outcome with one of these three status strings, passed
     * where a token or response body would otherwise go.
     */
    private final static String CANCEL_STRING = "cancel_callback";
    private final static String ERROR_STRING = "error_callback";

    // Android specificity initiated on Facebook Side
    private final static int FACEBOOK_REQUEST_LOGIN_ID = 64206;

    /**
     * Request codes under which this object asks the activity to route results back to it;
     * onActivityResult drops the registration for whichever code arrives.
     */
    private final static int FACEBOOK_SHARE_APP_ID = 64207;
    private final static int FACEBOOK_REQUEST_APP_ID = 64210;
    private final static int REQUEST_TIMEOUT = 30000;

    /**
     * Application id passed to app-event activation at each login call.
     */
    private final String m_appId;
    /**
     * Shared by the login, permission and dialog flows; every forwarded activity result is
     * dispatched through it to the registered FacebookCallback.
     */
    private CallbackManager m_callbackManager;

    //------------------------------------------------------------------------------------------

    public FacebookWrapper(String applicationId)
    {
        Application.trace("FacebookWrapper ctr.");
        // Registers for lifecycle events and then runs onRecreate, which initializes the SDK
        // before any AccessToken call below; the SDK must be initialized before its token APIs are
        // used.
        ActivityManager.addActivityStateListener(this);
        onRecreate();
        // Starts an asynchronous refresh of the cached token without blocking construction.
        AccessToken.refreshCurrentAccessTokenAsync();
        m_appId = applicationId;

        // Creating callback 
        m_callbackManager = CallbackManager.Factory.create();
    }

    //------------------------------------------------------------------------------------------

    public void login(final String[] permissions)
    {
        Application.trace("FacebookWrapper login. Application id = " + m_appId);
        // Logs app activation with the explicit app id on every login call, separately from the
        // lifecycle activation in onResume.
        AppEventsLogger.activateApp(ActivityManager.getActivity(), m_appId);

        // With no cached token the SDK login UI starts directly; otherwise the cached token is
        // first checked against the Graph API.
        if (AccessToken.getCurrentAccessToken() == null)
        {
            facebookLogin(permissions);
        }
        else
        {
            String uri = "https://graph.facebook.com" + getFacebookVersion() + "me?access_token=" + AccessToken.getCurrentAccessToken().getToken();
            RestRequest.httpGet(uri, new RestCallback() {
                        // An invalid cached token triggers a fresh login.
                        @Override
                        public void onFinished(RestResult result) {
                            // Any status other than 200 counts as invalid; logout clears the token
                            // so facebookLogin starts from no session.
                            if (result.httpStatus != 200) {
                                logout();
                                facebookLogin(permissions);
                            } else {
                                // Reads the token again when the response arrives, so native code
                                // gets whatever token is current at that moment.
                                onFacebookAuthorizeComplete(AccessToken.getCurrentAccessToken().getToken(), SUCCESS_STRING);
                            }
                        }
                    });
        }
    }

    //--------------------------------------------------------------------------------------------

    private void facebookLogin(final String[] permissions)
    {
        Application.trace("facebookLogin");
        // This must come before the SDK call below: without the registration the activity would
        // not route the login result to onActivityResult, and the callback registered next would
        // never fire.
        ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_LOGIN_ID,this);

        // Attaches the outcome handlers to the shared CallbackManager; they run when
        // onActivityResult forwards the login result.
        LoginManager.getInstance().registerCallback(m_callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Application.trace("FacebookWrapper: login OK");
                        onFacebookAuthorizeComplete(AccessToken.getCurrentAccessToken().getToken(), SUCCESS_STRING);
                    }

                    @Override
                    public void onCancel() {
                        Application.trace("FacebookWrapper: login CANCELED");
                        // Cancel and error both send an empty token, so native code must branch on
                        // the status string.
                        onFacebookAuthorizeComplete("", CANCEL_STRING);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Application.trace("FacebookWrapper: login ERROR = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                        // An error clears any partial session before the failure is reported.
                        logout();
                        onFacebookAuthorizeComplete("", ERROR_STRING);
                    }
                });

        // Only read permissions are requested here; publish permissions go through newPermissions
        // with read set to false.
        LoginManager.getInstance().logInWithReadPermissions(ActivityManager.getActivity(),
                Arrays.asList(permissions));
    }


    //--------------------------------------------------------------------------------------------

    public void newPermissions(final int requestId, final String[] permissions, boolean read)
    {
        Application.trace("FacebookWrapper : newPermissions with id =" + requestId);

        // Uses the login request code because this flow also runs through LoginManager.
        ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_LOGIN_ID,this);
    	
    	LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>()
                {
                	@Override
        			public void onSuccess(LoginResult loginResult)
        			{
        				// Success, cancel and error all report the same thing: the permissions the
        				// current token now holds, tagged with the caller's requestId. Native code
        				// compares that list with what it asked for.
        				onFacebookNewPermissionComplete(requestId,getCurrentPermissionsArray());
        			}
        			
        		
        			@Override
        			public void onCancel()
        			{
                        Application.trace("FacebookWrapper: newPermissions cancel");
                        onFacebookNewPermissionComplete(requestId,getCurrentPermissionsArray());
        			}
        		
        			@Override
        			public void onError(FacebookException e)
        			{
                        Application.trace("FacebookWrapper: newPermissions error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
        				onFacebookNewPermissionComplete(requestId,getCurrentPermissionsArray());
        			}
                });

        // The read flag picks read or publish permissions; the same callbacks handle both.
        if (read)
            LoginManager.getInstance().logInWithReadPermissions(ActivityManager.getActivity(), Arrays.asList(permissions));
        else
            LoginManager.getInstance().logInWithPublishPermissions(ActivityManager.getActivity(), Arrays.asList(permissions));
    }

    //------------------------------------------------------------------------------------------
    public void executeRequest(final int requestId, String request)
    {
        // Performs a GET on the full URL supplied by native code; the reply arrives asynchronously
        // and is matched to its caller by requestId.
        RestRequest.httpGet(request, new RestCallback() {
            @Override
            public void onFinished(RestResult result) {
                // Only status 200 forwards the response body.
                if (result.httpStatus == 200)
                {
                    onFacebookRequestComplete(requestId,result.content);
                }
                else
                {
                    // Failure is reported with a placeholder body
                    onFacebookRequestComplete(requestId,"{");
                }
            }
        });
    }

    //------------------------------------------------------------------------------------------

    public void publishStreamDialog(final int requestId ,Bundle params)
    {
        // Expects params to be non-null, since toString is called before any other check.
        Application.trace("FacebookWrapper: publishStreamDialogRequest params = " + params.toString());

        // An open session here only means a current token exists; no Graph check is made.
        if(isSessionOpened())
        {
            ShareDialog shareDialog = new ShareDialog(ActivityManager.getActivity());
            // This check runs before any callback registration, so an unavailable dialog reports
            // ERROR_STRING without registering with the activity.
            if (ShareDialog.canShow(ShareLinkContent.class))
            {
                // Only the "link" entry of params is used for the share.
                ShareLinkContent l_postData = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(params.getString("link")))
                        .build();

                // Registered just before show so the share dialog's activity result reaches
                // onActivityResult.
                ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_SHARE_APP_ID,this);
                shareDialog.registerCallback(m_callbackManager,
                        new FacebookCallback<Sharer.Result>()
                        {
                            @Override
                            public void onSuccess(Sharer.Result result)
                            {
                                // On API 23 and above, a null post id still counts as success.
                                if (result.getPostId() == null && Build.VERSION.SDK_INT < 23)
                                {
                                    // Below API 23 a missing post id is treated as a cancel
                                    Application.trace("FacebookWrapper: publishStreamDialog cancel");
                                    onFacebookRequestComplete(requestId, CANCEL_STRING);
                                }
                                else
                                {
                                    Application.trace("FacebookWrapper: publishStreamDialog success");
                                    onFacebookRequestComplete(requestId, SUCCESS_STRING);
                                }
                            }

                            @Override
                            public void onCancel()
                            {
                                Application.trace("FacebookWrapper: publishStreamDialog cancel");
                                onFacebookRequestComplete(requestId, CANCEL_STRING);
                            }

                            @Override
                            public void onError(FacebookException e)
                            {
                                Application.trace("FacebookWrapper: publishStreamDialog error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                                onFacebookRequestComplete(requestId, ERROR_STRING);
                            }
                        });
          
                shareDialog.show(l_postData);       
            }     
            else
            {
                Application.trace("FacebookWrapper: publishStreamDialog can't show link content");
                onFacebookRequestComplete(requestId, ERROR_STRING);
            }
        }
        else
        {
            Application.trace("FacebookWrapper: Session isn't opened!");
            onFacebookRequestComplete(requestId, ERROR_STRING);
        }
    }

    //------------------------------------------------------------------------------------------

    public void appRequests(final int requestId,Bundle params, String[] recipients)
    {
        // Expects params to be non-null, since toString is called before the session check.
        Application.trace("FacebookWrapper: appRequests params : " + params.toString());

        if(isSessionOpened())
        {
            GameRequestDialog l_requestDialog = new GameRequestDialog(ActivityManager.getActivity());

            // The message comes from params and every entry of recipients becomes a recipient;
            // Arrays.asList needs recipients to be non-null.
            GameRequestContent l_content = new GameRequestContent.Builder()
                    .setMessage(params.getString("message"))
                    .setRecipients(Arrays.asList(recipients))
                    .build();

            ActivityManager.getActivity().addActivityResultCallback(FACEBOOK_REQUEST_APP_ID,this);

            l_requestDialog.registerCallback(m_callbackManager,
                    new FacebookCallback<GameRequestDialog.Result>()
                    {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result)
                        {
                            // Success reports only SUCCESS_STRING; the details in the result
                            // object are not passed on.
                            onFacebookRequestComplete(requestId, SUCCESS_STRING);
                        }

                        @Override
                        public void onCancel()
                        {
                            Application.trace("FacebookWrapper: appRequests cancel");
                            onFacebookRequestComplete(requestId, CANCEL_STRING);
                        }

                        @Override
                        public void onError(FacebookException e)
                        {
                            Application.trace("FacebookWrapper: appRequests error = " + e.toString() + Arrays.toString(e.getStackTrace()) + e.getMessage());
                            onFacebookRequestComplete(requestId, ERROR_STRING);
                        }
                    });

            l_requestDialog.show(l_content);
        }
        else
        {
            Application.trace("FacebookWrapper: Session isn't opened!");
            onFacebookRequestComplete(requestId, ERROR_STRING);
        }

    }

    //------------------------------------------------------------------------------------------
    public void logout()
    {
        // Clears the SDK's current access token, so isSessionOpened returns false until the next
        // login.
        LoginManager.getInstance().logOut();
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Application.trace(" FacebookWrapper : onActivityResult requestCode: " + requestCode + " resultCode:" + resultCode);
        // Removing the registration first makes each one good for a single result; every flow
        // registers again before showing its UI.
        ActivityManager.getActivity().removeActivityResultCallback(requestCode);
        // The CallbackManager dispatches by request code to the FacebookCallback registered by the
        // flow that started the activity.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onRecreate()
    {
        // Runs from the constructor and again whenever the engine recreates the activity; it uses
        // the application context rather than the activity itself.
        FacebookSdk.sdkInitialize(ActivityManager.getActivity().getApplicationContext());
    }


    //------------------------------------------------------------------------------------------


    @Override
    public void onResume()
    {
        // Paired with deactivateApp in onPause, bracketing each foreground period for app event
        // logging.
        AppEventsLogger.activateApp(ActivityManager.getActivity());
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onPause()
    {
        AppEventsLogger.deactivateApp(ActivityManager.getActivity());
    }
  
    
     //------------------------------------------------------------------------------------------
    
    @Override
    public void onStart() 
    {
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onStop()
    {
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onRestart() 
    {
    }

    //------------------------------------------------------------------------------------------

    @Override
    public void onDestroy()
    {
    }

    //------------------------------------------------------------------------------------------
    
    private boolean isSessionOpened()
    {
        // True whenever a token is cached; the token's validity is not checked here.
        return AccessToken.getCurrentAccessToken() != null;
    }

    //------------------------------------------------------------------------------------------

    private String[] getCurrentPermissionsArray()
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Sizes the array to the permission set so toArray fills it in place; a token with two
        // permissions yields a two-element array.
        String[] permissions = new String[token.getPermissions().size()];
        return token.getPermissions().toArray(permissions);
    }

    //------------------------------------------------------------------------------------------

    public native void onFacebookAuthorizeComplete(String accessToken, String error);
    /**
     * Implemented in native code. The dialogs send a status string here and executeRequest sends a
     * response body, both keyed by the caller's requestId.
     */
    public native void onFacebookRequestComplete(int requestId, String requestResult);
    /**
     * Receives the full permission list after each newPermissions outcome.
     */
    public native void onFacebookNewPermissionComplete(int requestId, String[] permissions);
    /**
     * Supplies the Graph API path segment that login's token check inserts into its URL.
     */
    public native String getFacebookVersion();
}
