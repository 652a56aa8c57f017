/*
 * Checks TapjoyManager against Tapjoy and TJPlacement classes that record each call made to them,
 * and against NativeEngine, which records what reaches the engine. Each test resets both recorders
 * and builds a GameActivity and a fresh TapjoyManager. The helper last returns the arguments of
 * the most recent engine call of a given name, or null if that call was never made.
 */
package com.lorbeza.framework.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.HconfHelper;
import com.lorbeza.engine.application.TestSupport;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class TapjoyManagerTest {
	private ActivityController<GameActivity> m_controller;
	private TapjoyManager m_manager;

	@Before
	public void setUp() {
		TestSupport.reset();
		Tapjoy.reset();
		m_controller = Robolectric.buildActivity(GameActivity.class).setup();
		m_manager = new TapjoyManager();
	}

	private static List<Object> last(String name) {
		Object[] args = NativeEngine.last("TapjoyManager." + name);
		return args == null ? null : List.of(args);
	}

	@Test
	public void initConnectsAndHandsActivityStartAndStopToTapjoy() {
		m_manager.init(false);
		// init(false) reports a connection at once and passes one GCM sender id to Tapjoy.
		assertEquals(List.of(true), last("onConnection"));
		assertEquals(List.of(List.of("000000000000")), Tapjoy.calls("setGcmSender"));
		// Pausing, stopping and restarting the activity reaches Tapjoy as one stop and one start.
		m_controller.pause().stop().restart();
		assertEquals(1, Tapjoy.calls("onActivityStop").size());
		assertEquals(1, Tapjoy.calls("onActivityStart").size());
	}

	@Test
	public void withoutKeyNotConnectedSoNothingCachesOrShows() throws Exception {
		// An empty s_network in HconfHelper leaves init without a Tapjoy key; the field is set by
		// reflection because it is not accessible here.
		Field network = HconfHelper.class.getDeclaredField("s_network");
		network.setAccessible(true);
		network.set(null, new JSONObject());
		try {
			m_manager.init(false);
		} finally {
			// Restored to null in finally, so the swap cannot outlast this test even if init
			// throws.
			network.set(null, null);
		}
		assertEquals(List.of(false), last("onConnection"));
		m_manager.cachePlacement("p");
		// Without a connection, caching answers false at once and showing reports an error.
		assertEquals(List.of("p", false), last("onPlacementCached"));
		m_manager.showPlacement("p");
		assertEquals(1, NativeEngine.calls("TapjoyManager.onPlacementError").size());
	}

	@Test
	public void cachedPlacementShowsOnceAndReportsItsVideoWatched() {
		m_manager.init(true);
		m_manager.cachePlacement("p");
		// With init(true), the cache result is delivered only after the main looper runs.
		assertNull(last("onPlacementCached"));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("p", true), last("onPlacementCached"));
		m_manager.showPlacement("p");
		// onPlacementWillShow carries no arguments; onPlacementClosed then reports true for the
		// watched video.
		assertEquals(List.of(), last("onPlacementWillShow"));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(true), last("onPlacementClosed"));
		// A shown placement is used up: showing it again reports one error and no second close.
		m_manager.showPlacement("p");
		ShadowLooper.idleMainLooper();
		assertEquals(1, NativeEngine.calls("TapjoyManager.onPlacementError").size());
		assertEquals(1, NativeEngine.calls("TapjoyManager.onPlacementClosed").size());
	}

	@Test
	public void placementWithoutContentIsNotCachedNorShown() {
		// Marks p as having no content, so it caches as false and cannot be shown.
		Tapjoy.placementsWithoutContent.add("p");
		m_manager.init(false);
		m_manager.cachePlacement("p");
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("p", false), last("onPlacementCached"));
		m_manager.showPlacement("p");
		assertEquals(1, NativeEngine.calls("TapjoyManager.onPlacementError").size());
	}

	@Test
	public void contentPurchaseAndRewardRequestsReachTheEngine() {
		m_manager.init(false);
		m_manager.cachePlacement("p");
		ShadowLooper.idleMainLooper();
		// Requests made from the placement's content are forwarded to the engine, with the
		// placement name first.
		TJPlacement.requestPurchase("p", "gems");
		TJPlacement.requestReward("p", "coins", 5);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("p", "gems"), last("onInAppPromotionClicked"));
		assertEquals(List.of("p", "coins", 5), last("onRewardRequest"));
	}

	@Test
	public void eventsUserIdActionsAndDebugReachTapjoy() {
		HashMap<String, Long> params = new HashMap<String, Long>();
		params.put("n", 2L);
		m_manager.sendCustomEvent("a");
		m_manager.sendCustomEvent("a", 1L);
		m_manager.sendCustomEvent("u", "a", 1L);
		m_manager.sendCustomEvent("u", "a", "s", "v");
		m_manager.sendCustomEvent("u", "a", "s", "t", params);
		m_manager.setUserId("me");
		m_manager.actionComplete("act");
		m_manager.setDebug(true);
		// Each overload of sendCustomEvent passes its arguments to trackEvent in the same order.
		assertEquals(List.of(List.of("a"), List.of("a", 1L), List.of("u", "a", 1L), List.of("u", "a", "s", "v"),
				List.of("u", "a", "s", "t", params)), Tapjoy.calls("trackEvent"));
		assertEquals(List.of(List.of("me")), Tapjoy.calls("setUserID"));
		assertEquals(List.of(List.of("act")), Tapjoy.calls("actionComplete"));
		assertEquals(List.of(List.of(true)), Tapjoy.calls("setDebugEnabled"));
	}
}
