/*
 * Checks GameAudioManager's audio focus handling against Robolectric's AudioManager shadow. The
 * test takes the focus listener from the last focus request and calls it directly, then counts the
 * engine's focus-regained notifications. The count only changes after the main looper runs, so the
 * gain is delivered through the UI thread rather than inline.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import standin.engine.NativeEngine;

@RunWith(RobolectricTestRunner.class)
public class GameAudioManagerTest {
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void focusRegainedAfterALossWhileHeldOnlyResumesTheEngine() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
		GameAudioManager manager = new GameAudioManager();
		// With the shadow reporting music as active, isSystemMusicPlaying is expected to say so.
		audio.setIsMusicActive(true);
		assertTrue(manager.isSystemMusicPlaying());

		assertTrue(manager.requestAudioFocus());
		// Calling this captured listener plays the part of the system changing focus.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		// No notification yet: it arrives only once the main looper is idled below.
		assertEquals(0, NativeEngine.calls("GameAudioManager.onAudioFocusGained").size());
		ShadowLooper.idleMainLooper();
		assertEquals(1, NativeEngine.calls("GameAudioManager.onAudioFocusGained").size());

		// Released: a loss while focus is not held changes nothing.
		assertTrue(manager.releaseAudioFocus());
		// The listener from the earlier request is still called after release; the notification
		// count must stay at one.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		ShadowLooper.idleMainLooper();
		assertEquals(1, NativeEngine.calls("GameAudioManager.onAudioFocusGained").size());
	}
}
