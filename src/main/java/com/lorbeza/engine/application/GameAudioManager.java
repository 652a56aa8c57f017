/*
 * Tracks Android audio focus for music and calls native code when focus comes back after a loss.
 * requestAudioFocus and releaseAudioFocus register and abandon one shared listener. The listener
 * and both methods share two flags: whether focus is held, and whether playback was suspended by a
 * loss.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.media.AudioManager;

public class GameAudioManager {
	private boolean m_hasAudioFocus = false;
	private boolean m_isSuspended = false;
	
	// Callback from Android (requestAudioFocus)
	private AudioManager.OnAudioFocusChangeListener m_focusListener;
	/**
	 * The listener is built once so that requestAudioFocus and abandonAudioFocus both receive the
	 * same instance.
	 */
	public GameAudioManager()
	{
		// Create the Android Audio Focus Listener
		m_focusListener = new AudioManager.OnAudioFocusChangeListener(){

			@Override
			public void onAudioFocusChange(int focusChange) {
				switch(focusChange)
				{
				case AudioManager.AUDIOFOCUS_GAIN:
					m_hasAudioFocus = true;
					// Restart audio
					if (m_isSuspended)
					{
						// Cleared before posting so that a repeated gain does not call native code
						// twice.
						m_isSuspended = false;
						Application.runInUiThread(new Runnable(){
							@Override
							public void run() {
								onAudioFocusGained();								
							}
						});
					}
					
					break;				
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				case AudioManager.AUDIOFOCUS_LOSS:
					// A loss while focus is not held is ignored, so a later gain will not call
					// native code.
					if (m_hasAudioFocus)
					{
						m_hasAudioFocus = false;
						m_isSuspended = true;					
					}
					
					break;
					
				
				}
				
			}
			
		};


	}
	
	// Return true if music is playing
	public final boolean isSystemMusicPlaying()
	{
		AudioManager audioMgr = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE); 
		
		if (audioMgr.isMusicActive())
		{		
			return true;
		}
		return false;		
	}
	
	public final boolean requestAudioFocus()
	{
		AudioManager audioMgr = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
		if(audioMgr == null)
        {
			Application.trace("requestAudioFocus: AudioService not accessible");
           m_hasAudioFocus = false;
           return m_hasAudioFocus;
        }
        int result = audioMgr.requestAudioFocus(m_focusListener , AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // The OR keeps focus marked as held once it has been gained: if focus is already held and
        // this request is refused, the flag stays true.
        m_hasAudioFocus = m_hasAudioFocus || (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // Resetting suspension means that a gain callback after this request does not call native
        // code.
        m_isSuspended = false;
        Application.trace("Request Audio Focus = %b", m_hasAudioFocus);
        return m_hasAudioFocus;

	}
	
	public final boolean releaseAudioFocus()
	{
		AudioManager audioMgr = (AudioManager)ActivityManager.getActivity().getSystemService(Context.AUDIO_SERVICE);
		if(audioMgr == null)
        {
			Application.trace("releaseAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
            return false;
            
        }
        int result = audioMgr.abandonAudioFocus(m_focusListener);
        // abandonAudioFocus reports AUDIOFOCUS_REQUEST_GRANTED on success, which clears the flag;
        // any other result leaves the flag as it was.
        m_hasAudioFocus = m_hasAudioFocus && (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        m_isSuspended = false;
        Application.trace("Release Audio Focus = %b", m_hasAudioFocus);
        // A true result means focus is no longer held.
        return !m_hasAudioFocus;
	}

	// Native functions
	public static native void onAudioFocusGained();
}
