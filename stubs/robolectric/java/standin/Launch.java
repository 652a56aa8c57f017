// The app's start under Robolectric, Android's stand-in here: the application from the manifest,
// then GameActivity created, started and resumed, with the app's log printed to the console.
// Run it with: mvn -q test -Dtest=Launch
package standin;

import com.lorbeza.engine.application.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		System.out.println("[launch] application: " + RuntimeEnvironment.getApplication().getClass().getName());
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("[launch] " + activity.getClass().getName() + " resumed: " + !activity.isFinishing());
	}
}
