package standin.engine;

import com.lorbeza.engine.application.GameAudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: GameAudioManager's natives. */
@Implements(GameAudioManager.class)
public class ShadowGameAudioManager {
	@Implementation
	protected static void onAudioFocusGained() {
		NativeEngine.called("GameAudioManager.onAudioFocusGained");
	}
}
