/*
 * Tests FacebookWrapper's login, permissions, dialogs and graph requests, answering Facebook's
 * screens by hand. Each wrapper call that opens a screen is followed by answer(), which waits for
 * the started activity, checks its request code (64206 for login and permissions, 64207 for the
 * stream dialog, 64210 for app requests) and delivers a result. Outcomes reach the engine as named
 * calls; assertLast waits for the count-th call, requires that exactly that many arrived and
 * compares the last one's arguments. setUp logs the SDK out first, so no token carries over from
 * another test.
 */
package com.lorbeza.framework.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.lorbeza.engine.application.ActivityManager;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;
import com.lorbeza.framework.network.RestRequestTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class FacebookWrapperTest {
    /**
     * The engine call that reports each login outcome.
     */
    private static final String AUTH = "FacebookWrapper.onFacebookAuthorizeComplete";
    /**
     * The engine call that reports graph requests and dialogs, each with its request id first.
     */
    private static final String REQUEST = "FacebookWrapper.onFacebookRequestComplete";
    private static final String[] PROFILE = {"public_profile"};
    /**
     * Result data with an error extra; even under RESULT_OK it is expected to be reported as
     * error_callback.
     */
    private static final Intent ERROR = new Intent().putExtra(CallbackManager.EXTRA_ERROR, "failed");
    private ActivityController<GameActivity> m_controller;
    private FacebookWrapper m_wrapper;

    @Before
    public void setUp() {
        TestSupport.reset();
        LoginManager.getInstance().logOut();
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        // Building the wrapper initializes the SDK, as the first test counts.
        m_wrapper = new FacebookWrapper("1");
    }

    // Answers, as Facebook's screen would, the screen started last under code.
    private Intent answer(int code, int resultCode, Intent data) throws Exception {
        ShadowActivity activity = shadowOf(m_controller.get());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // Polls up to 500 times at 10 ms, about 5 s, because the screen can be started after the
        // wrapper call returns.
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            started = activity.getNextStartedActivityForResult();
        }
        assertEquals(code, started.requestCode);
        activity.receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    /**
     * Result data a login screen would return: the token and the permissions granted with it.
     */
    private static Intent granted(String token, String... permissions) {
        return new Intent().putExtra(CallbackManager.EXTRA_ACCESS_TOKEN, token).putExtra(CallbackManager.EXTRA_PERMISSIONS, permissions);
    }

    private void login() throws Exception {
        m_wrapper.login(PROFILE);
        answer(64206, RESULT_OK, granted("tok", PROFILE));
    }

    /**
     * Sorts a String[] second argument before comparing, so the order in which permissions are
     * reported does not matter.
     */
    private static void assertLast(String name, int count, Object... args) throws Exception {
        TestSupport.await(name, count);
        assertEquals(count, NativeEngine.calls(name).size());
        Object[] last = NativeEngine.last(name);
        if (last[1] instanceof String[]) {
            Arrays.sort((String[]) last[1]);
        }
        assertArrayEquals(args, last);
    }

    @Test
    public void startInitializesSdkAgainOnRecreateAndAppEventsFollowPauseAndResume() {
        // Detaches the wrapper from setUp, so only the wrapper built below reacts to lifecycle
        // events and recreation adds exactly one initialization.
        ActivityManager.removeActivityStateListener(m_wrapper);
        int initialized = FacebookSdk.getInitializationCount();
        new FacebookWrapper("1");
        assertEquals(initialized + 1, FacebookSdk.getInitializationCount());
        m_controller.pause();
        // App events are expected to be off after a pause and on again after a resume.
        assertFalse(AppEventsLogger.isActivated());
        m_controller.resume();
        assertTrue(AppEventsLogger.isActivated());
        m_controller.pause();
        assertFalse(AppEventsLogger.isActivated());
        m_controller.recreate();
        // Recreating the activity initializes the SDK one more time.
        assertEquals(initialized + 2, FacebookSdk.getInitializationCount());
    }

    @Test
    public void loginReportsScreenOutcomesAndDropsCachedTokenThatDoesNotCheckOut() throws Exception {
        login();
        // A granted login reports the token and success_callback.
        assertLast(AUTH, 1, "tok", "success_callback");
        assertEquals("tok", AccessToken.getCurrentAccessToken().getToken());
        // Cached token: graph.facebook.com can't be reached, so it is dropped for a new login.
        m_wrapper.login(PROFILE);
        // A cancelled screen reports an empty token with cancel_callback.
        answer(64206, RESULT_CANCELED, null);
        assertNull(AccessToken.getCurrentAccessToken());
        assertLast(AUTH, 2, "", "cancel_callback");
        m_wrapper.login(PROFILE);
        answer(64206, RESULT_OK, ERROR);
        assertLast(AUTH, 3, "", "error_callback");
    }

    @Test
    public void newPermissionsAsksReadOrPublishAndReportsPermissionsHeld() throws Exception {
        String name = "FacebookWrapper.onFacebookNewPermissionComplete";
        String[] held = {"public_profile", "publish_actions"};
        login();
        // A third argument of false asks for publish permissions, so the started intent carries
        // EXTRA_PUBLISH set; true asks for read permissions without it.
        m_wrapper.newPermissions(5, new String[] {"publish_actions"}, false);
        Intent asked = answer(64206, RESULT_OK, granted("tok2", held));
        assertTrue(asked.getBooleanExtra(LoginManager.EXTRA_PUBLISH, false));
        // Reports the request id and the permissions now held, both of them.
        assertLast(name, 1, 5, held);
        m_wrapper.newPermissions(6, new String[] {"email"}, true);
        asked = answer(64206, RESULT_CANCELED, ERROR);
        assertFalse(asked.getBooleanExtra(LoginManager.EXTRA_PUBLISH, true));
        // Even a cancel with an error reports the permissions still held from the earlier grant.
        assertLast(name, 2, 6, held);
    }

    @Test
    public void executeRequestPassesBodyOf200AndBraceOtherwise() throws Exception {
        // RestRequestTest.serve starts a local HTTP server that answers with status 200 and this
        // body.
        HttpServer server = RestRequestTest.serve(200, "{\"name\":\"x\"}");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/me";
        m_wrapper.executeRequest(1, url);
        assertLast(REQUEST, 1, 1, "{\"name\":\"x\"}");
        // With the server stopped the second request fails, and the report carries "{" instead of
        // a body.
        server.stop(0);
        m_wrapper.executeRequest(2, url);
        assertLast(REQUEST, 2, 2, "{");
    }

    @Test
    public void dialogsAnswerWithASessionAndFailAtOnceAfterLogout() throws Exception {
        Bundle params = new Bundle();
        params.putString("link", "https://example.com");
        params.putString("message", "join");
        String[] recipients = {"42"};
        login();
        m_wrapper.publishStreamDialog(1, params);
        // A post id in the result counts as success.
        answer(64207, RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_POST_ID, "p1"));
        assertLast(REQUEST, 1, 1, "success_callback");
        m_wrapper.appRequests(2, params, recipients);
        // A cancelled app request screen reports cancel_callback.
        answer(64210, RESULT_CANCELED, null);
        assertLast(REQUEST, 2, 2, "cancel_callback");
        m_wrapper.publishStreamDialog(3, params);
        answer(64207, RESULT_OK, ERROR);
        assertLast(REQUEST, 3, 3, "error_callback");

        m_wrapper.logout();
        assertNull(AccessToken.getCurrentAccessToken());
        // Logged out: no screen is answered here, so the error must be reported without one.
        m_wrapper.publishStreamDialog(4, params);
        assertLast(REQUEST, 4, 4, "error_callback");
        m_wrapper.appRequests(5, params, recipients);
        assertLast(REQUEST, 5, 5, "error_callback");
    }
}
