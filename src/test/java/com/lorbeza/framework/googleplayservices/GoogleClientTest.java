/*
 * Tests GoogleClient's sign-in, using two static switches on GoogleApiClient: deviceAccount
 * decides whether the sign-in screen yields an account, and serviceError makes login fail without
 * a screen. The client reports each outcome to the engine as onAuthentificationComplete with a
 * success flag, the player id and a non-empty string, or (false, "", "") on failure. answer waits
 * for such a call and clears the records, and signIn drives the sign-in screen; AchievementTest
 * reuses answer.
 */
package com.lorbeza.framework.googleplayservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class GoogleClientTest {
	static final String AUTH = "GoogleClient.onAuthentificationComplete";
	GameActivity activity;

	@Before
	public void setUp() {
		TestSupport.reset();
		GoogleApiClient.deviceAccount = null;
		GoogleApiClient.serviceError = 0;
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	/** Idles until the engine hears name, then clears. */
	public static Object[] answer(String name) throws InterruptedException {
		// Clearing every record after the wait means the next answer call waits for a new call
		// instead of finding this one.
		Object[] args = TestSupport.await(name, 1);
		NativeEngine.clear();
		return args;
	}

	/** Logs in through the sign-in screen; null refuses it. */
	GoogleClient signIn(String account) throws InterruptedException {
		GoogleClient client = new GoogleClient("client-id");
		client.login();
		// Idling lets login start the sign-in screen before the test looks for it.
		ShadowLooper.idleMainLooper();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9009, screen.requestCode);
		// The account is set before the result is delivered; null goes with RESULT_CANCELED to
		// refuse.
		GoogleApiClient.deviceAccount = account;
		shadowOf(activity).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
		return client;
	}

	@Test
	public void signsInReportsPlayerAndDisconnects() throws Exception {
		GoogleClient client = signIn("ann");
		Object[] success = answer(AUTH);
		assertEquals(true, success[0]);
		assertEquals(Games.Players.getCurrentPlayerId(client.getGoogleApiClient()), success[1]);
		// The third value must be non-empty on success.
		assertFalse(((String) success[2]).isEmpty());
		assertEquals(true, client.isConnectedToSystem());

		client.login();
		// A second login while connected reports the same three values again.
		assertArrayEquals(success, answer(AUTH));
		client.logOut();
		assertFalse(client.isConnectedToSystem());
		// logOut sends no report at all.
		assertEquals(null, NativeEngine.last(AUTH));
		client.login();
		answer(AUTH);
		client.disconnect();
		// disconnect reports the failure values.
		assertArrayEquals(new Object[] {false, "", ""}, NativeEngine.last(AUTH));
	}

	@Test
	public void refusedSignInOtherFailureAndSuspensionReportFailure() throws Exception {
		Object[] failure = {false, "", ""};
		signIn(null);
		assertArrayEquals(failure, answer(AUTH));

		GoogleApiClient.serviceError = 1;
		new GoogleClient("client-id").login();
		assertArrayEquals(failure, answer(AUTH));
		// With a service error, no sign-in screen is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

		GoogleApiClient.serviceError = 0;
		GoogleClient client = signIn("ann");
		assertEquals(true, answer(AUTH)[0]);
		// A suspension after network loss is reported as a failure.
		client.getGoogleApiClient().suspend(GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST);
		assertArrayEquals(failure, answer(AUTH));
	}
}
