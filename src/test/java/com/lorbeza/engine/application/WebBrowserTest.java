/*
 * Tests WebBrowser, which puts a WebView inside a frame layout over the game's content view; setUp
 * opens it at (10, 20, 300, 200) with its last argument true before each test. Calls to navigate,
 * refresh, goBack and setPlacement are checked once the main looper has been idled, and page
 * events reach the engine as onNavigate and onNavigateError calls. The other tests cover the
 * page's file chooser answered through activity results, and whether the view survives the
 * activity being recreated.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
	private final WebBrowser m_browser = new WebBrowser();
	private ActivityController<GameActivity> m_controller;

	@Before
	public void setUp() {
		TestSupport.reset();
		m_controller = Robolectric.buildActivity(GameActivity.class).setup();
		m_browser.open(10, 20, 300, 200, true);
	}

	/**
	 * The browser's layout is the first child of the content view, and the WebView is that
	 * layout's first child.
	 */
	private static FrameLayout layout() {
		return (FrameLayout) ((FrameLayout) ActivityManager.getActivity().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The first argument of the engine's last onNavigate call, which the checks compare with a
	 * URL.
	 */
	private static Object navigated() {
		return NativeEngine.last("WebBrowser.onNavigate")[0];
	}

	@Test
	public void browsesOverTheGame() {
		WebView view = (WebView) layout().getChildAt(0);
		ShadowWebView web = shadowOf(view);
		assertTrue(m_browser.isOpen());
		web.setCanGoBack(true);
		m_browser.navigate("https://a.test/");
		m_browser.refresh();
		m_browser.goBack();
		m_browser.setPlacement(1, 2, 30, 40);
		ShadowLooper.idleMainLooper();
		assertEquals("https://a.test/", web.getLastLoadedUrl());
		assertEquals("https://a.test/", navigated());
		// With setUp's last argument true, the page background is expected to be transparent.
		assertEquals(Color.TRANSPARENT, web.getBackgroundColor());
		assertEquals(1, web.getReloadInvocations());
		assertEquals(1, web.getGoBackInvocations());
		// setPlacement(1, 2, 30, 40) replaces the placement from setUp, so the left margin is now
		// 1 instead of 10.
		assertEquals(1, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);

		// Returning true means the client loads the link itself in the same view, which also
		// updates getUrl and reports the new URL through onNavigate.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://a.test/b"));
		assertEquals("https://a.test/b", web.getLastLoadedUrl());
		assertEquals("https://a.test/b", m_browser.getUrl());
		assertEquals("https://a.test/b", navigated());

		final boolean[] cancelled = {false};
		// The handler is expected to be cancelled rather than allowed to proceed, and the engine
		// gets an error report.
		web.getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
			public void cancel() { cancelled[0] = true; }
		}, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://a.test/"));
		assertTrue(cancelled[0]);
		assertEquals(1, NativeEngine.last("WebBrowser.onNavigateError")[0]);

		m_browser.close();
		ShadowLooper.idleMainLooper();
		assertFalse(m_browser.isOpen());
		// Once the looper runs, close leaves the layout with no children.
		assertEquals(0, layout().getChildCount());
	}

	@Test
	public void fileChooserAnswersThePage() {
		WebView view = (WebView) layout().getChildAt(0);
		final List<Uri[]> answers = new ArrayList<Uri[]>();
		Activity activity = ActivityManager.getActivity();
		Uri picked = Uri.parse("content://files/1");
		// One chooser per result code: OK hands the picked URI to the page as a one-element array,
		// and CANCELED hands null, so the page's callback is answered either way.
		for (int resultCode : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
			shadowOf(view).getWebChromeClient().onShowFileChooser(view, answers::add, null);
			Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(started, resultCode, new Intent().setData(picked));
		}
		assertArrayEquals(new Uri[] {picked}, answers.get(0));
		assertNull(answers.get(1));
		m_browser.close();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void reshownAfterRecreationOnlyWhenOpen() {
		WebView view = (WebView) layout().getChildAt(0);
		// A pause and resume must not add a second view.
		m_controller.pause().resume();
		assertEquals(1, layout().getChildCount());
		m_controller.recreate();
		// Recreation puts the same WebView instance into the new activity's layout rather than
		// building a new one.
		assertSame(view, layout().getChildAt(0));
		m_browser.close();
		ShadowLooper.idleMainLooper();
		// After close, recreating the activity must not bring the view back.
		m_controller.recreate();
		assertEquals(0, layout().getChildCount());
	}
}
