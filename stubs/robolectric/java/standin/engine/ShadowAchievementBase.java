// Stand-in for the game engine's native library (see NativeEngine): answers AchievementBase's natives.
package standin.engine;

import com.lorbeza.framework.achievement.AchievementBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AchievementBase.class)
public class ShadowAchievementBase {
	@Implementation
	protected void onAchievementLoaded(boolean success, String jsonAchievements) {
		NativeEngine.called("Achievement.onAchievementLoaded", success, jsonAchievements);
	}

	@Implementation
	protected void onAchievementUpdated(String requestKey, boolean success) {
		NativeEngine.called("Achievement.onAchievementUpdated", requestKey, success);
	}

	@Implementation
	protected void onAuthentificationComplete(boolean success, String playerName) {
		NativeEngine.called("Achievement.onAuthentificationComplete", success, playerName);
	}
}
