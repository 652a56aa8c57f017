// Stand-in for the game engine's native library (see NativeEngine): answers GoogleClientBase's natives.
package standin.engine;

import com.lorbeza.framework.googleplayservices.GoogleClientBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleClientBase.class)
public class ShadowGoogleClientBase {
	@Implementation
	protected void onAuthentificationComplete(boolean success, String userId, String authCode) {
		NativeEngine.called("GoogleClient.onAuthentificationComplete", success, userId, authCode);
	}
}
