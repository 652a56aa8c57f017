// Stand-in for the game engine's native library (see NativeEngine): answers GameAudioManager's natives.
package standin.engine;

import com.lorbeza.engine.application.GameAudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameAudioManager.class)
public class ShadowGameAudioManager {
	@Implementation
	protected static void onAudioFocusGained() {
		NativeEngine.called("GameAudioManager.onAudioFocusGained");
	}
}
