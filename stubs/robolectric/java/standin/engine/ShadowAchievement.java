package standin.engine;

import com.lorbeza.framework.achievement.Achievement;
import com.lorbeza.framework.googleplayservices.GoogleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Engine stand-in: the engine hands Achievement the GoogleClient it made. */
@Implements(Achievement.class)
public class ShadowAchievement extends ShadowAchievementBase {
	/** The GoogleClient the engine made (a run or test sets it). */
	public static volatile GoogleClient googleClient;

	@Implementation
	protected GoogleClient getGoogleClient() {
		return googleClient;
	}
}
