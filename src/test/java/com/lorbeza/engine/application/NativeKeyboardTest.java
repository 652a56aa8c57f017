/*
 * Exercises NativeKeyboard's input bar, a dialog holding a text field and a send button, by
 * reading back the calls it makes to the engine. setUp opens the bar labelled "Go" and keeps its
 * dialog and field; tearDown closes it with hideNow. A reported height of -1 marks the bar closed,
 * and input arrives as a flag that is true for a send and false for a close, followed by the text.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.tornenor.aufeud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class NativeKeyboardTest {
	/**
	 * One keyboard per test instance, so state does not carry from one test to the next.
	 */
	private final NativeKeyboard m_keyboard = new NativeKeyboard();
	private Dialog m_bar;
	private EditText m_field;

	@Before
	public void setUp() {
		TestSupport.reset();
		Robolectric.buildActivity(GameActivity.class).setup();
		m_keyboard.show("Go");
		m_bar = ShadowDialog.getLatestDialog();
		m_field = m_bar.findViewById(R.id.etMessage);
		// Lets the bar's posted work run so the width and height checks below see a laid-out bar.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		m_keyboard.hideNow();
	}

	/**
	 * Null when the engine has not heard the method, a single argument as itself, and several
	 * arguments as a list so they compare with List.of.
	 */
	private static Object last(String method) {
		Object[] args = NativeEngine.last("NativeKeyboard." + method);
		return args == null ? null : args.length == 1 ? args[0] : List.of(args);
	}

	@Test
	public void editsAndSendsThroughTheEngine() {
		assertTrue(m_bar.isShowing());
		Button send = m_bar.findViewById(R.id.btSend);
		assertEquals("Go", send.getText().toString());
		// The bar spans the screen: the field takes all the button leaves.
		assertEquals(m_bar.getContext().getResources().getDisplayMetrics().widthPixels - send.getWidth(), m_field.getWidth());
		float share = (Float) last("notifyKeyboardHeightChange");
		// The height is reported as a fraction of at most 1, not in pixels.
		assertTrue(share > 0 && share <= 1);

		m_field.append("hi");
		// The text change call carries the text before the edit (""), two integers, and the text
		// after it ("hi").
		assertEquals(List.of("", 0, 0, "hi"), last("notifyKeyboardTextChange"));
		assertEquals("hi", m_keyboard.getText());

		// The engine answers false: the field is cleared and the bar stays open.
		NativeEngine.keyboardInputAnswer = false;
		send.performClick();
		// True marks text sent with the button; the same field text is passed along.
		assertEquals(List.of(true, "hi"), last("notifyKeyboardInput"));
		assertEquals("", m_keyboard.getText());
		assertTrue(m_bar.isShowing());

		NativeEngine.keyboardInputAnswer = true;
		m_keyboard.setText("bye");
		send.performClick();
		assertEquals(List.of(true, "bye"), last("notifyKeyboardInput"));
		assertFalse(m_bar.isShowing());
		// Closing the bar after a send reports -1 as its height.
		assertEquals(-1f, last("notifyKeyboardHeightChange"));
	}

	@Test
	public void backCancelsAndHideDropsEdits() {
		m_bar.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(-1f, last("notifyKeyboardHeightChange"));
		assertEquals(List.of(false, ""), last("notifyKeyboardInput"));
		// Exactly one input report: cancelling must not also report the dismissal that follows it.
		assertEquals(1, NativeEngine.calls("NativeKeyboard.notifyKeyboardInput").size());

		// Dismissed by another path (the system): reported as closed, and the bar can open again.
		m_keyboard.show("Go");
		NativeEngine.clear();
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(-1f, last("notifyKeyboardHeightChange"));
		assertEquals(List.of(false, ""), last("notifyKeyboardInput"));

		m_keyboard.show("Go");
		m_bar = ShadowDialog.getLatestDialog();
		m_field = m_bar.findViewById(R.id.etMessage);
		NativeEngine.clear();
		// hide closes the bar after a delay; until then edits are neither kept nor reported, as
		// the next checks show.
		m_keyboard.hide();
		m_field.append("x");
		assertEquals("", m_keyboard.getText());
		assertNull(last("notifyKeyboardTextChange"));
		assertTrue(m_bar.isShowing());
		// Advancing the main looper by 100 ms runs the delayed close.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(m_bar.isShowing());
		assertEquals(-1f, last("notifyKeyboardHeightChange"));

		// Closed and opened again at once: the closed bar's late dismissal is not reported.
		m_keyboard.show("Go");
		// hideNow closes the bar at once; the old dialog's dismissal, run by the next looper pass,
		// must not be reported against the bar opened right after.
		m_keyboard.hideNow();
		m_keyboard.show("Go");
		ShadowLooper.idleMainLooper();
		assertNull(last("notifyKeyboardInput"));
	}
}
