// Stand-in for the game engine's native library (see NativeEngine): answers Achievement's natives.
package standin.engine;

import com.lorbeza.framework.achievement.Achievement;
import com.lorbeza.framework.googleplayservices.GoogleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Achievement.class)
public class ShadowAchievement extends ShadowAchievementBase {
	/** The GoogleClient the engine made (a run or test sets it). */
	public static volatile GoogleClient googleClient;

	@Implementation
	protected GoogleClient getGoogleClient() {
		return googleClient;
	}
}
