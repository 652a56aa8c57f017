/*
 * Tests Achievement through a logged-in GoogleClient. setUp defines two achievements, builds the
 * activity, logs a client in with a device account set and waits for its authentication report.
 * Results come back as engine calls read with GoogleClientTest.answer, which waits for a call and
 * then clears all records, so each answer waits for a new call. Loading reports a success flag and
 * a JSON array, updates made while logged out leave the achievements unchanged, and reset reports
 * its token with a flag.
 */
package com.lorbeza.framework.achievement;

import static com.lorbeza.framework.googleplayservices.GoogleClientTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.TestSupport;
import com.lorbeza.framework.googleplayservices.GoogleClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Scanner;

import standin.engine.ShadowAchievement;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
	GameActivity activity;
	GoogleClient client;
	Achievement achievement;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// With no service error and a device account, login is expected to complete without the
		// sign-in screen, so the report can be awaited directly.
		GoogleApiClient.serviceError = 0;
		GoogleApiClient.deviceAccount = "ann";
		Achievements.define("one", "A", "a", 1, false);
		Achievements.define("five", "B", "b", 5, true);
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The client is also stored in ShadowAchievement's static googleClient field.
		client = ShadowAchievement.googleClient = new GoogleClient("client-id");
		client.login();
		answer("GoogleClient.onAuthentificationComplete");
		achievement = new Achievement();
	}

	/**
	 * Returns the JSON array, the second argument of the load report.
	 */
	String load() throws Exception {
		achievement.loadAchievements();
		return (String) answer("Achievement.onAchievementLoaded")[1];
	}

	@Test
	public void updatesWhileConnectedAndLoads() throws Exception {
		// Logged out: the update is expected to change nothing, the load reports false with an
		// empty string, and reset reports its token with false.
		client.logOut();
		achievement.updateAchievement("one", 0, 1, 1);
		achievement.loadAchievements();
		assertArrayEquals(new Object[] {false, ""}, answer("Achievement.onAchievementLoaded"));
		achievement.resetAchievements("offline");
		assertArrayEquals(new Object[] {"offline", false}, answer("Achievement.onAchievementUpdated"));
		client.login();
		answer("GoogleClient.onAuthentificationComplete");
		achievement.updateAchievement("five", 0, 3, 5);
		// "five" shows the 3 of 5 steps just set, while "one" is still at 0 and locked because its
		// update came while logged out; double quotes are turned into single ones only to keep the
		// expected text readable.
		assertEquals("[{'id':'one','title':'A','description':'a','isIncremental':false,"
				+ "'currentSteps':0,'totalSteps':1,'isHidden':false,'isUnlocked':false},"
				+ "{'id':'five','title':'B','description':'b','isIncremental':true,"
				+ "'currentSteps':3,'totalSteps':5,'isHidden':true,'isUnlocked':false}]", load().replace('"', '\''));

		// Reaching 1 of 1 steps unlocks "one".
		achievement.updateAchievement("one", 0, 1, 1);
		assertTrue(load().contains("\"isUnlocked\":true"));
	}

	@Test
	public void achievementsScreenSignOutDisconnects() {
		achievement.showAchievements();
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		// The achievements screen is expected to start with request code 9010.
		assertEquals(9010, screen.requestCode);
		// A sign-out result from that screen must disconnect the client.
		shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_SIGN_OUT, null);
		assertFalse(client.isConnectedToSystem());
	}

	@Test
	public void resetPostsToGoogle() throws Exception {
		// stands for Google's server, unreachable here
		try (ServerSocket proxy = new ServerSocket(0)) {
			// Pointing the HTTPS proxy at the local socket lets the test read the first line a
			// reset request sends.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			// Without a device account the reset reports false for its token.
			GoogleApiClient.deviceAccount = null;
			achievement.resetAchievements("token");
			assertArrayEquals(new Object[] {"token", false}, answer("Achievement.onAchievementUpdated"));

			GoogleApiClient.deviceAccount = "ann";
			achievement.resetAchievements("post");
			// Waits at most 10 s, so a reset that never connects fails the test instead of
			// hanging.
			proxy.setSoTimeout(10000);
			try (Socket posted = proxy.accept()) {
				String line = new Scanner(posted.getInputStream()).nextLine();
				assertTrue(line, line.startsWith("CONNECT www.googleapis.com:443 "));
			}
			// The proxy closes the connection without answering, so the posted reset still reports
			// false.
			assertArrayEquals(new Object[] {"post", false}, answer("Achievement.onAchievementUpdated"));
		} finally {
			// Cleared in finally so later tests connect without the proxy, even when a check
			// fails.
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}
}
